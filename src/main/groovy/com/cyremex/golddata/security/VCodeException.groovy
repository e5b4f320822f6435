/*
 * Shiro authentication failure with no members of its own; Groovy supplies only the no-argument
 * constructor.
 */
package com.cyremex.golddata.security

import org.apache.shiro.authc.AuthenticationException

public class VCodeException extends AuthenticationException{
	
}
