/*
 * Gives controllers the signed-in Shiro user and a license gate; callers should stop when
 * checkLicense returns false, since it has already rendered an error carrying the configured
 * office URL.
 */
package com.cyremex.golddata.controllers

import com.cyremex.golddata.SUser
import org.apache.shiro.SecurityUtils
import org.springframework.beans.factory.annotation.Value

trait ControllerAssistantWithSecBase extends ControllerAssistant implements SecBase  {

    @Value('${goldsite.officeUrl}')
    private String officeUrl

    SUser getUser() {
        (SUser)SecurityUtils.subject.principal
    }

    def checkLicense() {
        if (!isLicenseValid()){
            renderCode('license.invalid',[officeUrl])
            return false
        }
        true
    }

    def isLicenseValid() {
        // Returns the raw attribute, so a missing one counts as false under Groovy truth.
        request.getAttribute('isLiValid')
    }
}
