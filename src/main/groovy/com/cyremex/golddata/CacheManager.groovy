/*
 * Keeps the database message bundles by name, loaded from the I18nMessage table on first use.
 */
package com.cyremex.golddata

import com.cyremex.golddata.i18n.DatabaseMessageSourcePrecessor
import com.cyremex.golddata.i18n.DatabaseResourceBundle
import com.cyremex.golddata.model.I18nMessage

import java.util.concurrent.ConcurrentHashMap

class CacheManager {

    DatabaseMessageSourcePrecessor databaseMessageSourcePrecessor

    Map<String, DatabaseResourceBundle> bundles = new ConcurrentHashMap<String, DatabaseResourceBundle>()

    /**
     * Bundles are built once per name and kept in the concurrent map, so later calls skip the
     * database.
     */
    DatabaseResourceBundle getDbBundle(String name) {
        DatabaseResourceBundle bundle = bundles.get(name)
        if (bundle == null) {
            List<I18nMessage> rows = I18nMessage.withTransaction { I18nMessage.findAllByName(name) }
            // When no rows match, nothing is cached, so the method returns null and queries again
            // on the next call for that name.
            if (rows) {
                // When a bundle holds the same code twice, collectEntries keeps the text of the
                // last row.
                bundle = new DatabaseResourceBundle(rows.collectEntries { [(it.code): it.text] })
                bundle.source = databaseMessageSourcePrecessor
                // Two threads that miss at the same moment may both load the bundle; the later put
                // replaces the earlier one.
                bundles.put(name, bundle)
            }
        }
        bundle
    }
}
