/*
 * Unchecked exception with no state of its own, so callers can tell it apart only by its type;
 * each constructor forwards to RuntimeException.
 */
package com.cyremex.golddata.common

class NewOpenTokenException extends RuntimeException {
    /**
     * Declared protected, limiting control over suppression and stack-trace writing to subclasses
     * and the package.
     */
    protected NewOpenTokenException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }

    NewOpenTokenException(Throwable cause) {
        super(cause)
    }

    NewOpenTokenException(String message, Throwable cause) {
        super(message, cause)
    }

    NewOpenTokenException(String message) {
        super(message)
    }

    NewOpenTokenException() {
        super()
    }
}
