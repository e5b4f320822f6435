/*
 * A named role with the permissions it grants.
 */
package com.cyremex.golddata.model

import grails.gorm.annotation.Entity

@Entity
class ConsoleRole {
    String name

    static hasMany = [perms: RolePerm]
}
