/*
 * Gives the name of the site theme from the goldsite.theme setting.
 */
package quick

import org.springframework.beans.factory.annotation.Value

class ThemeService {
    @Value('${goldsite.theme:default}')
    String theme
}
