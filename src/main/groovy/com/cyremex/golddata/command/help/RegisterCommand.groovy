/*
 * Holds a register request's key and code, and the constraints require both to be present and
 * non-blank before the command counts as valid.
 */
package com.cyremex.golddata.command.help

import com.cyremex.golddata.command.BaseCommand

class RegisterCommand extends BaseCommand {
    String key
    String code

    static constraints = {
        key nullable:false, blank:false
        code nullable:false, blank:false
    }
}
