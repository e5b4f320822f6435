/*
 * Defines a Shiro AuthenticationException subtype whose four constructors pass message and cause
 * unchanged to the matching superclass constructors.
 */
package com.cyremex.golddata.security

import org.apache.shiro.authc.AuthenticationException

class AcAuthenticationException extends AuthenticationException {
  AcAuthenticationException(String message, Throwable cause) {
    super(message, cause)
  }

  AcAuthenticationException(Throwable cause) {
    super(cause)
  }

  AcAuthenticationException(String message) {
    super(message)
  }

  AcAuthenticationException() {
    super()
  }
}
