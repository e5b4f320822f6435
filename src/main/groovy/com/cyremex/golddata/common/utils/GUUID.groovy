/*
 * Returns a random UUID as 32 upper-case hex characters without hyphens.
 */
package com.cyremex.golddata.common.utils

class GUUID {

    static String get(){
        return UUID.randomUUID().toString().replace("-","").toUpperCase()
    }
}
