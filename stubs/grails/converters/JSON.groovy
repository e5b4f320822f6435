/*
 * Stand-in for Grails' JSON converter (grails-plugin-converters, not on Maven Central): wraps a
 * value turned into JSON by groovy.json, as `x as JSON` gives it, and is written by `render`.
 */
package grails.converters

import groovy.json.JsonOutput

import javax.servlet.http.HttpServletResponse

class JSON {
    final Object target

    JSON(Object target) {
        this.target = target
    }

    void render(HttpServletResponse response) {
        response.contentType = 'application/json;charset=UTF-8'
        response.writer.write(toString())
    }

    @Override
    String toString() {
        JsonOutput.toJson(target)
    }
}
