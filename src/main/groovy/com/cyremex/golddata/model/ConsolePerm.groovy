/*
 * A named permission, checked with Subject.isPermitted.
 */
package com.cyremex.golddata.model

import grails.gorm.annotation.Entity

@Entity
class ConsolePerm {
    String name
}
