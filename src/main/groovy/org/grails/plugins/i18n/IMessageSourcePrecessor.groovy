/*
 * Answers message lookups before the message bundles are asked; null means not found.
 */
package org.grails.plugins.i18n

import java.text.MessageFormat

interface IMessageSourcePrecessor {

    MessageFormat resolveCode(String code, Locale locale)

    String resolveCodeWithoutArguments(String code, Locale locale)
}
