/*
 * Grails plugin descriptor made only of metadata properties; it overrides no lifecycle hooks, so
 * it registers no beans and adds no behaviour of its own.
 */
package model

import grails.plugins.Plugin

class ModelGrailsPlugin extends Plugin {

	// the version or versions of Grails the plugin is designed for
	def grailsVersion = "3.3.0.M2 > *"
	
	// resources that are excluded from plugin packaging
	def pluginExcludes = [
		"grails-app/views/error.gsp"
	]

	def title = "GoldSite"
	def author = "example-author"
	def authorEmail = ""
	def description = '''GoldSite plugin for web development.
'''
	/**
	 * Ties the plugin to the web profile.
	 */
	def profiles = ['web']

	// URL to the plugin's documentation
	def documentation = "https://docs.example"

	// Details of company behind the plugin
	def organization = [ name: "Example Org", url: "https://docs.example/" ]
}
