/*
 * Decides which response format a servlet request wants and offers two small file-path helpers.
 * checkWsRequest returns 3 when the custom __type header is 'ajax'. Otherwise it passes the Accept
 * header to checkAcceptContent. Codes are 0 html, 1 json, 2 xml.
 */
package com.cyremex.golddata.common.utils

import javax.servlet.ServletRequest
import javax.servlet.http.HttpServletRequest

/**
 * web helper
 *
 */
class WebHelper {
    /**
     * check request where is a data invoke
     *
     * @param request the incoming request
     * @return 3 for ajax, otherwise the result of {@link #checkAcceptContent}
     */
    static Integer checkWsRequest(ServletRequest request) {
        HttpServletRequest req = request as HttpServletRequest

        //ajax request marked by the __type header
        String type = req.getHeader('__type')
        int ret = 0
        if ('ajax'.equals(type)) {
            ret = 3
        }

        //rest request
        if (ret == 0) {
            // This runs only when the ajax header did not match, so ajax always wins, and a
            // missing Accept header leaves the result at 0.
            String content = req.getHeader('Accept')
            if (content != null) {
                //check content
                ret = this.checkAcceptContent(content)
            }
        }

        return ret
    }

    static int checkAcceptContent(String content) {
        //check content
        int idx = content.indexOf(';')
        String[] formats = null
        if (idx != -1) {
            // Everything from the first ';' onward is dropped, including any formats listed after
            // it.
            formats = content.subSequence(0, idx).split(',')
        }
        else {
            formats = content.split(',')
        }

        for (String format : formats) {
            if (format.indexOf('htm') != -1) {
                //html
                return 0
            }
            else if (format.indexOf('json') != -1) {
                //json
                return 1
            }
            else if (format.indexOf('xml') != -1) {
                //xml
                return 2
            }
        }

        return 0
    }

    static String getFileExtension(String filename) {
        int index = filename.lastIndexOf('.')
        // The last dot counts, so 'a.tar.gz' gives 'gz'. A name without any dot gives null.
        if (index != -1) return filename.substring(index + 1)
        return null
    }

    static File makeSafeFile(String filePath) {
        File f = new File(filePath)
        if (!f.exists()) {
            // Only the parent directories are created, never the file itself. The safe call skips
            // bare names whose parent is null.
            f.getParentFile()?.mkdirs()
        }
        return f
    }
}
