/*
 * Turns exceptions thrown inside controllers into JSON responses that carry a `__code` and a
 * localized message. Handler methods that take an exception parameter can be picked up by Grails
 * controllers that mix in this trait. `valid` and `validJsonp` throw `InvalidCommandException`
 * when a command object has errors. `catchInvalidCommandException` then renders every field error
 * as plain JSON or as a JSONP call. Message lookup uses the injected `messageSource` and the
 * current request's locale, and `render` and `params` come from the implementing controller.
 */
package com.cyremex.golddata.controllers

import com.cyremex.golddata.common.AppException
import com.cyremex.golddata.common.InvalidCommandException
import com.cyremex.golddata.common.utils.Codes
import com.cyremex.golddata.utils.I18nUtils

import grails.converters.JSON
import grails.validation.ValidationException

import org.apache.shiro.authz.UnauthorizedException
import org.grails.web.util.WebUtils
import org.joda.time.DateTime
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.validation.FieldError

trait ExceptionHandler {

    // Untyped so it is injected by name; resolves both exception codes and field errors.
    def messageSource
    // Uses `getClass()`, so log entries are named after the controller class that mixes in the
    // trait.
    Logger logger = LoggerFactory.getLogger(getClass())

    def catchAppException(AppException ex) {
        def msg = ex.message
        // Without a code, the exception's own message is sent as is; with one, `args` must be
        // non-null because `toArray` is called on it.
        if (ex.code != null) {
            msg = messageSource.getMessage(ex.code, ex.args.toArray(),
                    WebUtils.retrieveGrailsWebRequest().locale)
        }
        def ret = ['__code': Codes.APP_ERROR, message: msg] as JSON
        render ret
    }

    def catchValidationException(ValidationException e) {
        validateErrorV(e.errors)
    }

    private void validateErrorV(errors) {
        def msgs = []
        for (FieldError error: errors.allErrors) {
            def aargs = []
            if (error.arguments != null && error.arguments.length > 0) {
                // Originals stay at their positions so existing placeholders keep resolving.
                aargs.addAll(Arrays.asList(error.arguments))
                // dates are appended as formatted strings
                for (o in error.arguments) {
                    if (o instanceof Date) {
                        aargs.add(new DateTime(((Date) o).getTime()).toString('yyyy-MM-dd HH:mm:ss'))
                    }
                }
            }
            def err2 = error
            // Example: arguments `[name, class, date]` give four `aargs` with the formatted date
            // at index 3. The sizes then differ, so a copy carrying the extended arguments is
            // built and messages can use `{3}`. Without dates, the original error is used.
            if (error.arguments != null && aargs.size() != error.arguments.size()) {
                err2 = new FieldError(error.objectName, error.field, error.rejectedValue, error.bindingFailure, error.codes, aargs.toArray(), error.defaultMessage)
            }
            String msg = messageSource.getMessage(err2,
                    WebUtils.retrieveGrailsWebRequest().locale)
            msgs << msg
        }
        // Every field error's message is collected into one `cause` list.
        render(['__code': Codes.VALIDATE_ERROR, 'cause': msgs] as JSON)
    }

    // same as validateErrorV, but renders the result as a JSONP callback; not private, since
    // ControllerAssistant.renderErrors2 calls it
    void validateError2(errors) {
        def msgs = []
        for (FieldError error: errors.allErrors) {
            def aargs = []
            if (error.arguments != null && error.arguments.length > 0) {
                aargs.addAll(Arrays.asList(error.arguments))
                // dates are appended as formatted strings
                for (o in error.arguments) {
                    if (o instanceof Date) {
                        aargs.add(new DateTime(((Date) o).getTime()).toString('yyyy-MM-dd HH:mm:ss'))
                    }
                }
            }
            def err2 = error
            if (error.arguments != null && aargs.size() != error.arguments.size()) {
                err2 = new FieldError(error.objectName, error.field, error.rejectedValue, error.bindingFailure, error.codes, aargs.toArray(), error.defaultMessage)
            }
            String msg = messageSource.getMessage(err2,
                    WebUtils.retrieveGrailsWebRequest().locale)
            msgs << msg
        }
        // only identifier characters are allowed in the callback name
        def callback = params.callback?.toString()?.replaceAll(/[^\w.$]/, '')
        render "${callback}(${['__code': Codes.VALIDATE_ERROR, 'cause': msgs] as JSON})"
    }

    def catchInvalidCommandException(InvalidCommandException e) {
        // `jsonp` is set only by `validJsonp`.
        if (e.jsonp) {
            validateError2(e.cmd.errors)
        } else {
            validateErrorV(e.cmd.errors)
        }
    }

    def catchUnAuthorization(UnauthorizedException ex) {
        logger.info("no authorization:message:{}", ex.message)
        def msg = I18nUtils.getMessage("perm.unauth")
        def ret = ['__code': Codes.SYSTEM_ERROR, message: msg] as JSON
        render ret
    }

    def catchGenericException(Exception ex) {
        // Passing `ex` after the placeholder argument makes SLF4J log its stack trace too.
        logger.warn("catch an exception:message:{}", ex.message, ex)
        // The raw exception message is what the client sees.
        def ret = ['__code': Codes.SYSTEM_ERROR, message: ex.message] as JSON
        render ret
    }

    def valid(cmd) {
        // Relies on binding or validation having already filled the errors; returns null when
        // there are none, so the caller can continue.
        if (cmd.hasErrors()) {
            throw new InvalidCommandException(cmd: cmd)
        }
        null
    }

    def validJsonp(cmd) {
        if (cmd.hasErrors()) {
            throw new InvalidCommandException(cmd: cmd, jsonp: true)
        }
        null
    }
}
