/*
 * One database message: the bundle name (cc, cc_zh, cc_zh_CN, ...), its code and text.
 */
package com.cyremex.golddata.model

import grails.gorm.annotation.Entity

@Entity
class I18nMessage {
    String name
    String code
    String text
}
