/*
 * A console user: login name, MD5 password hash with its salt, status (0 prohibited, 1 available)
 * and display names.
 */
package com.cyremex.golddata.model

import grails.gorm.annotation.Entity

@Entity
class AdminInfo {
    String name
    String pwd
    String salt
    Integer status
    String nickname
    String realname

    static hasMany = [roles: AdminRole]

    static constraints = {
        nickname nullable: true
        realname nullable: true
    }
}
