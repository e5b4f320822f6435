/*
 * Unchecked exception with no fields, recognised only by its type; its constructors mirror
 * RuntimeException's, including the protected one for suppression and stack traces.
 */
package com.cyremex.golddata.common

class NotLoginException extends RuntimeException {
    protected NotLoginException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }

    NotLoginException(Throwable cause) {
        super(cause)
    }

    NotLoginException(String message, Throwable cause) {
        super(message, cause)
    }

    NotLoginException(String message) {
        super(message)
    }

    NotLoginException() {
        super()
    }
}
