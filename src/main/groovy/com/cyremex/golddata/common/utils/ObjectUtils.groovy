/*
 * Shallow-copies values between same-named properties of two objects, optionally skipping a list
 * of names, and returns the target object.
 */
package com.cyremex.golddata.common.utils

class ObjectUtils {

    // Copies every property that source and target both have, except class and metaClass
    static copyProperties(source, target) {
        // The spread operator builds a list of each object's property-name set, source first.
        def keys = [source, target]*.properties*.keySet()
        def sProps = keys[0]
        def tProps = keys[1]
        // Dropping class and metaClass leaves only ordinary properties to assign.
        def commonProps = sProps.intersect(tProps) - ['class', 'metaClass']

        commonProps.each {
            target[it] = source[it]
        }
        // Returning the same target that was changed lets callers chain the call.
        target
    }

    static copyProperties(source, target,excludes) {
        def keys = [source, target]*.properties*.keySet()
        def sProps = keys[0]
        def tProps = keys[1]
        // Names in excludes are never copied, so excludes ['id'] leaves target.id as it was.
        def commonProps = (sProps.intersect(tProps) - ['class', 'metaClass'] )- excludes

        commonProps.each {
            target[it] = source[it]
        }
        target
    }
}
