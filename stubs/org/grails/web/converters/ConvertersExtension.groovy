/*
 * Stand-in for the methods that Grails' converters and codecs plugins add to every object (not on
 * Maven Central): `as JSON` and `encodeAsHTML()`.
 */
package org.grails.web.converters

import grails.converters.JSON
import groovy.xml.XmlUtil
import org.codehaus.groovy.runtime.DefaultGroovyMethods

class ConvertersExtension {

    static Object asType(Object self, Class type) {
        type == JSON ? new JSON(self) : DefaultGroovyMethods.asType(self, type)
    }

    static Object asType(Map self, Class type) {
        type == JSON ? new JSON(self) : DefaultGroovyMethods.asType(self, type)
    }

    static String encodeAsHTML(Object self) {
        self == null ? null : XmlUtil.escapeXml(self.toString())
    }
}
