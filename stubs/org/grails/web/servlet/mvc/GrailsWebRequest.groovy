/*
 * Stand-in for Grails' GrailsWebRequest (grails-web-common, not on Maven Central): the request,
 * response and params of one controller call; `locale` comes from the request.
 */
package org.grails.web.servlet.mvc

import org.springframework.web.context.request.ServletWebRequest

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

class GrailsWebRequest extends ServletWebRequest {
    final Map params = [:]

    GrailsWebRequest(HttpServletRequest request, HttpServletResponse response, Map routeParams) {
        super(request, response)
        request.parameterMap.each { String k, String[] v -> params[k] = v.length == 1 ? v[0] : v as List }
        params.putAll(routeParams.findAll { it.value != null })
    }
}
