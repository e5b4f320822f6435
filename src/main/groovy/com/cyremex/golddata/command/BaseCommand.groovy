/*
 * Base of command objects: checks the subclass's static constraints with GORM's validation and
 * keeps the field errors.
 */
package com.cyremex.golddata.command

import grails.validation.ValidationErrors
import org.grails.datastore.gorm.validation.constraints.eval.DefaultConstraintEvaluator

class BaseCommand {

    ValidationErrors errors = new ValidationErrors(this, getClass().simpleName)

    boolean validate() {
        errors = new ValidationErrors(this, getClass().simpleName)
        new DefaultConstraintEvaluator().evaluate(getClass()).each { name, cp ->
            cp.validate(this, this[name], errors)
        }
        !errors.hasErrors()
    }

    boolean hasErrors() {
        errors.hasErrors()
    }
}
