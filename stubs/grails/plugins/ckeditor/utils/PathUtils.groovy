/*
 * Stand-in for the ckeditor plugin's path helper (not on Maven Central): checkSlashes adds (+) or
 * removes (-) the slash on the left (L) or right (R) of a path, by rules such as "L- R-".
 */
package grails.plugins.ckeditor.utils

class PathUtils {

    static String checkSlashes(String path, String rules, boolean isUrl) {
        String slash = isUrl ? '/' : File.separator
        String result = path
        rules.split(' ').each { String rule ->
            boolean left = rule.startsWith('L')
            boolean has = left ? result.startsWith(slash) : result.endsWith(slash)
            if (rule.endsWith('-') && has) {
                result = left ? result.substring(slash.length()) : result[0..<-slash.length()]
            } else if (rule.endsWith('+') && !has) {
                result = left ? slash + result : result + slash
            }
        }
        result
    }
}
