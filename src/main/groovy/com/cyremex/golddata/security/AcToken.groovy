/*
 * Shiro host-aware token holding ac and host strings, with the host property's generated getter
 * serving as getHost.
 */
package com.cyremex.golddata.security

import org.apache.shiro.authc.HostAuthenticationToken

class AcToken implements HostAuthenticationToken {
    String ac
    String host

    @Override
    Object getPrincipal() {
        // Returns null unconditionally, as getCredentials does.
        return null
    }

    @Override
    Object getCredentials() {
        return null
    }
}
