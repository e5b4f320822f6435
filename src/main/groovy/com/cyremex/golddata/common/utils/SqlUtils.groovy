/*
 * Pulls the names of :name placeholders out of an SQL fragment with one shared matcher, which
 * callers take one at a time.
 */
package com.cyremex.golddata.common.utils

import java.util.regex.Matcher
import java.util.regex.Pattern

class SqlUtils {
    /**
     * Only lowercase letters, digits and underscores form a name, so ':user_id' yields user_id but
     * ':UserId' matches nothing.
     */
    private static Matcher paramMatcher = Pattern.compile(/\:([a-z0-9_]+)\s*/, Pattern.MULTILINE | Pattern.DOTALL).matcher('')

    // Returns the names of the :name parameters in the given clause
    static synchronized List parseParam(String where) {
        // reset points the matcher at the new text from its start; repeated names are each added
        // again.
        paramMatcher.reset(where)
        List<String> params = []
        while (paramMatcher.find()) {
            String field = paramMatcher.group(1)
            params.add(field)
        }
        return params
    }
}
