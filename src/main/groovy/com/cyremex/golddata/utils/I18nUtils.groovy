/*
 * Resolves message codes through the application's messageSource for the current request's locale.
 */
package com.cyremex.golddata.utils

import grails.util.Holders
import org.springframework.context.i18n.LocaleContextHolder

class I18nUtils {

    static String getMessage(String code, Object[] args = null) {
        Holders.applicationContext.getMessage(code, args, code, LocaleContextHolder.locale)
    }
}
