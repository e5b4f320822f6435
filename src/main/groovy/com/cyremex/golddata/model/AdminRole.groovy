/*
 * Joins a console user to one of its roles.
 */
package com.cyremex.golddata.model

import grails.gorm.annotation.Entity

@Entity
class AdminRole {
    AdminInfo admin
    ConsoleRole role

    static belongsTo = [admin: AdminInfo]
}
