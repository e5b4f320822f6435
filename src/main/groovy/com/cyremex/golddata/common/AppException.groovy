/*
 * Unchecked application exception that can carry a code and an argument list alongside its
 * message; every constructor simply forwards to the matching RuntimeException constructor.
 */
package com.cyremex.golddata.common

class AppException extends RuntimeException {
    String code
    /**
     * Each instance starts with its own empty list.
     */
    def args = []

    protected AppException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }

    AppException(Throwable cause) {
        super(cause)
    }

    AppException(String message, Throwable cause) {
        super(message, cause)
    }

    AppException(String message) {
        super(message)
    }

    AppException() {
        super()
    }
}
