/*
 * Stand-in for Grails' WebUtils (grails-web-common, not on Maven Central): gives the web request
 * that the controller runtime binds for the request being served.
 */
package org.grails.web.util

import org.grails.web.servlet.mvc.GrailsWebRequest
import org.springframework.web.context.request.RequestContextHolder

class WebUtils {

    static GrailsWebRequest retrieveGrailsWebRequest() {
        (GrailsWebRequest) RequestContextHolder.currentRequestAttributes()
    }
}
