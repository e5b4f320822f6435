package com.cyremex.golddata.controllers

import com.cyremex.golddata.command.help.RegisterCommand
import grails.artefact.Controller
import grails.validation.ValidationErrors
import grails.validation.ValidationException

/**
 * Throws a field error whose arguments hold a date, for the date branch of the handlers; answers
 * a blank command through renderErrors2.
 */
class ProbeController implements Controller, ControllerAssistant {

    def dated() {
        def errors = new ValidationErrors(new RegisterCommand(), 'registerCommand')
        errors.rejectValue('key', 'dated', ['key', 'RegisterCommand', new Date(0)] as Object[], 'from {3}')
        throw new ValidationException('dated', errors)
    }

    def errors2(RegisterCommand cmd) {
        renderErrors2(cmd.errors)
    }
}
