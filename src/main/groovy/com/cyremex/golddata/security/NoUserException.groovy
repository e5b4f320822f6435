/*
 * A Shiro AuthenticationException subtype whose four constructors each pass their arguments
 * straight to the matching superclass constructor.
 */
package com.cyremex.golddata.security

import org.apache.shiro.authc.AuthenticationException

class NoUserException extends AuthenticationException {

    public NoUserException(String message,Throwable cause){
        super(message,cause)
    }

    public NoUserException(Throwable cause){
        super(cause)
    }

    public NoUserException(String message){
        super(message)
    }

    public NoUserException(){
        super()
    }

}
