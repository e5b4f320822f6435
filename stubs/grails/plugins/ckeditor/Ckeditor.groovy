/*
 * Stand-in for the ckeditor plugin's editor instance (not on Maven Central): the id, name, append
 * flag and settings of one editor, read from the tag's attributes, and its initial text.
 */
package grails.plugins.ckeditor

class Ckeditor {
    def request
    def initialValue
    Config config

    Ckeditor(request, Map attrs, initialValue) {
        this.request = request
        this.initialValue = initialValue
        this.config = new Config(attrs)
    }

    static class Config {
        String instanceId
        String instanceName
        boolean append
        /** settings that apply unless localConfig has the same key */
        Map config = [:]
        /** settings of this instance, as JavaScript literals */
        Map localConfig = [:]

        Config(Map attrs) {
            instanceName = attrs.name
            instanceId = attrs.id ?: attrs.name
            append = attrs.append as String == 'true'
            attrs.findAll { !(it.key in ['id', 'name', 'append', 'value']) }.each { k, v ->
                localConfig[k] = (v as String) ==~ /-?\d+(\.\d+)?|true|false/ ? v : "'${v}'"
            }
        }

        /**
         * The options argument of a CKEDITOR call, empty when there are no settings.
         */
        String getConfiguration() {
            def configs = (config + localConfig).collect { k, v -> "${k}: ${v}" }
            configs ? ', {\n' + configs.join(',\n') + '}\n' : ''
        }
    }
}
