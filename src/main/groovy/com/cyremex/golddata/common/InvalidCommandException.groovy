/*
 * Unchecked exception that keeps the failing command object and a jsonp flag; its constructors
 * only forward to RuntimeException and set neither field.
 */
package com.cyremex.golddata.common

/**
 * 无效的命令例外,用于命令验证时的失败处理.
 */
class InvalidCommandException extends RuntimeException {
    /**
     * Untyped, so any command object can be attached here.
     */
    def cmd
    /**
     * Stays false unless a caller sets it after construction.
     */
    def jsonp = false
    protected InvalidCommandException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }

    InvalidCommandException(Throwable cause) {
        super(cause)
    }

    InvalidCommandException(String message, Throwable cause) {
        super(message, cause)
    }

    InvalidCommandException(String message) {
        super(message)
    }

    InvalidCommandException() {
        super()
    }
}
