/*
 * Starts the Grails application with four Spring Boot auto-configurations turned off and widens
 * the set of packages Grails scans for artefact classes.
 */
package model

import grails.boot.GrailsApp
import grails.boot.config.GrailsAutoConfiguration

import org.springframework.boot.autoconfigure.EnableAutoConfiguration
import org.springframework.boot.autoconfigure.context.MessageSourceAutoConfiguration
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration
import org.springframework.boot.autoconfigure.reactor.ReactorAutoConfiguration
import org.springframework.web.servlet.config.annotation.EnableWebMvc

@EnableWebMvc
@EnableAutoConfiguration(exclude=[DataSourceAutoConfiguration,MessageSourceAutoConfiguration,ReactorAutoConfiguration,HibernateJpaAutoConfiguration])
class Application extends GrailsAutoConfiguration {

	/**
	 * Entry point; GrailsApp.run builds the application context from this class's annotations and
	 * package list.
	 */
	static void main(String... args) {
		GrailsApp.run(Application, args)
	}

	/**
	 * Without this override Grails would search only the package this class is in.
	 */
	@Override
	Collection<String> packageNames(){
		return ["model","quick","com.cyremex.golddata.model",""]
	}

}
