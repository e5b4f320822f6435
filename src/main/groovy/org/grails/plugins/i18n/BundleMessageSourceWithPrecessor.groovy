/*
 * The application's messageSource: asks its messageSourcePrecessor first and falls back to the
 * messages*.properties bundles when that answers null.
 */
package org.grails.plugins.i18n

import org.springframework.context.support.ReloadableResourceBundleMessageSource

import java.text.MessageFormat

class BundleMessageSourceWithPrecessor extends ReloadableResourceBundleMessageSource {

    IMessageSourcePrecessor messageSourcePrecessor

    @Override
    protected MessageFormat resolveCode(String code, Locale locale) {
        messageSourcePrecessor?.resolveCode(code, locale) ?: super.resolveCode(code, locale)
    }

    @Override
    protected String resolveCodeWithoutArguments(String code, Locale locale) {
        messageSourcePrecessor?.resolveCodeWithoutArguments(code, locale) ?: super.resolveCodeWithoutArguments(code, locale)
    }
}
