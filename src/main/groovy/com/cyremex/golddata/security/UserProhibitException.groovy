/*
 * Shiro authentication failure for a prohibited user; the constructors only pass message and cause
 * up to AuthenticationException.
 */
package com.cyremex.golddata.security

import org.apache.shiro.authc.AuthenticationException

public class UserProhibitException extends AuthenticationException{
	
	/**
	 * Groovy property with a generated getter and setter; no constructor sets it, so it starts
	 * null.
	 */
	String username

    public UserProhibitException(String message, Throwable cause) {
        super(message, cause)
    }
    
    public UserProhibitException(Throwable cause) {
        super(cause)
    }

    public UserProhibitException(String message) {
        super(message)
    }

    public UserProhibitException() {
        super()
    }

}
