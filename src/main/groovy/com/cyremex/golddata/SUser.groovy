/*
 * The signed-in user as kept in the Shiro principal and the remember-me cookie.
 */
package com.cyremex.golddata

class SUser implements Serializable {
    Long id
    String name
    String nickname
    String realname
}
