/*
 * Result codes sent in the __code field of JSON answers; success is 100.
 */
package com.cyremex.golddata.common.utils

class Codes {
    static final int APP_ERROR = 200
    static final int VALIDATE_ERROR = 300
    static final int SYSTEM_ERROR = 500
}
