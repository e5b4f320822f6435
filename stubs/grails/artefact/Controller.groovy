/*
 * Stand-in for Grails' Controller trait (grails-plugin-controllers, not on Maven Central): what an
 * action uses of its web request (request, response, params, render) and the tag namespaces such
 * as `s.principal()`, served by ControllerRuntime.
 */
package grails.artefact

import grails.converters.JSON
import grails.util.Holders
import org.grails.web.servlet.mvc.ControllerRuntime
import org.grails.web.servlet.mvc.GrailsWebRequest
import org.grails.web.util.WebUtils

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

trait Controller {

    GrailsWebRequest getWebRequest() {
        WebUtils.retrieveGrailsWebRequest()
    }

    HttpServletRequest getRequest() {
        webRequest.request
    }

    HttpServletResponse getResponse() {
        webRequest.response
    }

    Map getParams() {
        webRequest.params
    }

    void render(Object o) {
        if (o instanceof JSON) {
            ((JSON) o).render(response)
        } else {
            response.contentType = 'text/html;charset=UTF-8'
            response.writer.write(String.valueOf(o))
        }
    }

    def propertyMissing(String name) {
        Holders.applicationContext.getBean(ControllerRuntime).namespace(name)
    }
}
