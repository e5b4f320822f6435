/*
 * Serves messages from an in-memory map through the ResourceBundle API and falls back to a parent
 * bundle for keys the map lacks. Each update writes into the map first and then, if a source is
 * attached, calls its update().
 */
package com.cyremex.golddata.i18n

import sun.util.ResourceBundleEnumeration

/**
 * ResourceBundle an implement of database messages resource
 */

class DatabaseResourceBundle extends ResourceBundle{

    Map map = [:]

    ResourceBundle parentBundle

    Locale locale

    DatabaseMessageSourcePrecessor source

    DatabaseResourceBundle(){
    }

    DatabaseResourceBundle(Map m){
        this.update(m)
    }

    @Override
    void setParent(ResourceBundle p){
        // The parent is stored here as well as in the superclass, because getParent and
        // handleGetObject read this field.
        this.parentBundle = p
        super.setParent(p)
    }

    ResourceBundle getParent(){
        return parentBundle
    }

    @Override
    Enumeration<String> getKeys(){
        ResourceBundle parent = this.parent
        // Lists this bundle's own keys and then the parent's keys; with no parent, only the map's
        // keys are listed.
        return new ResourceBundleEnumeration(map.keySet(), parent != null ? parent.getKeys() : null)
    }

    def update(String key,String v){
        map.put(key,v)
        // Source is told only after the map holds the new value.
        if(source)
            source.update()
    }

    def update(Map m){
        map.putAll(m)
        if(source)
            source.update()
    }

    @Override
    protected Set<String> handleKeySet(){
        // Returns the map's live key view, not a copy.
        return map.keySet()
    }

    @Override
    Object handleGetObject(String key){
        def result = map.get(key)

        if(result == null && this.parentBundle != null){
            // getString throws MissingResourceException when the parent also lacks the key, so a
            // missing key fails here rather than returning null.
            result = this.parentBundle.getString(key)
        }
        result
    }

    private Enumeration<String> doGetKeys(){
        null
    }

}
