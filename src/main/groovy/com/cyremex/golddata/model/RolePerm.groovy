/*
 * Joins a role to one permission.
 */
package com.cyremex.golddata.model

import grails.gorm.annotation.Entity

@Entity
class RolePerm {
    ConsoleRole role
    ConsolePerm perm

    static belongsTo = [role: ConsoleRole]
}
