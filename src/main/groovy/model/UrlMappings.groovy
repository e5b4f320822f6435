/*
 * Routes request paths to controller actions, optionally namespaced, with an optional format
 * suffix.
 */
package model

class UrlMappings {

	static mappings = {
		"/$controller/$action?/$id?(.$format)?"{
			constraints {
				// apply constraints here
			}
		}
		"/$namespace/$controller/$action?/$id?(.$format)?"{
			constraints {
				// apply constraints here
			}
		}
	}
}
