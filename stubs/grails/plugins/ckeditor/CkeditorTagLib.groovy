/*
 * Stand-in for the ckeditor plugin's tags (not on Maven Central), namespace ckeditor: editor writes
 * a textarea and the CKEDITOR call that takes it over; fileBrowserLink gives the URL of a file
 * browser.
 */
package grails.plugins.ckeditor

class CkeditorTagLib {

    static namespace = 'ckeditor'

    def editor = { attrs, body ->
        def editor = new Ckeditor(request, attrs, body())
        if (!editor.config.append) {
            out << "<textarea id=\"${editor.config.instanceId}\" name=\"${editor.config.instanceName}\">${editor.initialValue?.encodeAsHTML()}</textarea>\n"
        }
        out << "<script type=\"text/javascript\">\nCKEDITOR.${editor.config.append ? 'appendTo' : 'replace'}('${editor.config.instanceId}'${editor.config.configuration});\n</script>\n"
    }

    def fileBrowserLink = { attrs ->
        "${request.contextPath}/ck/${attrs.fileBrowser}?type=${attrs.type ?: 'Image'}"
    }
}
