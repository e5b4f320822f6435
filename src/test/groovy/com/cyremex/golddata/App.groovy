/*
 * Starts the Grails application once and shares it with every spec, then talks to it over real
 * HTTP. The context is created lazily on first use, and the port is read back from the embedded
 * container. get sends the given cookie map with the request and updates that same map from
 * Set-Cookie headers, so the map works as a cookie jar across calls. user stores an AdminInfo with
 * a salted, hashed password and an optional role holding new permission rows. login posts the
 * credentials to /page/login and returns the session cookies that later calls pass back to get.
 */
package com.cyremex.golddata

import com.cyremex.golddata.common.utils.GUUID
import com.cyremex.golddata.model.AdminInfo
import com.cyremex.golddata.model.AdminRole
import com.cyremex.golddata.model.ConsolePerm
import com.cyremex.golddata.model.ConsoleRole
import com.cyremex.golddata.model.RolePerm
import grails.boot.GrailsApp
import groovy.json.JsonSlurper
import model.Application
import org.apache.shiro.crypto.hash.SimpleHash
import org.apache.shiro.util.ByteSource
import org.springframework.context.ConfigurableApplicationContext

/**
 * The program started once for all specs, on a free port, and an HTTP client for it.
 */
class App {
    /**
     * Null until the first getContext call. It stays set for the life of the test JVM, so every
     * spec hits the same running application and the same database.
     */
    private static ConfigurableApplicationContext context
    static int port

    /**
     * synchronized, so specs that start at the same moment cannot start the application twice.
     * '--server.port=0' makes the container pick a free port, and the port it chose is read back
     * into port.
     */
    static synchronized ConfigurableApplicationContext getContext() {
        if (context == null) {
            context = GrailsApp.run(Application, '--server.port=0')
            port = context.embeddedServletContainer.port
        }
        context
    }

    /**
     * GETs a path with the given cookies and keeps the cookies that the answer sets or deletes.
     */
    static Map get(String path, Map<String, String> cookies = [:], Map<String, String> headers = [:]) {
        getContext()
        def c = (HttpURLConnection) new URL("http://localhost:${port}${path}").openConnection()
        // Cookies are sent as one header, e.g. [a:'1', b:'2'] becomes 'a=1; b=2'.
        if (cookies) c.setRequestProperty('Cookie', cookies.collect { k, v -> "$k=$v" }.join('; '))
        headers.each { k, v -> c.setRequestProperty(k, v) }
        // Answers with status 400 or above are read from errorStream so their JSON error envelopes
        // still come back. The text is null when the connection gives no stream.
        String text = (c.responseCode < 400 ? c.inputStream : c.errorStream)?.getText('UTF-8')
        // Header index 0 holds the status line, so keys start at 1. The loop ends at the first
        // index with no key.
        for (int i = 1; c.getHeaderFieldKey(i); i++) {
            if (c.getHeaderFieldKey(i) == 'Set-Cookie') {
                // Only name=value before the first ';' is kept, dropping attributes such as Path.
                // The split limit of 2 leaves any '=' inside the value intact.
                def (n, v) = c.getHeaderField(i).tokenize(';')[0].split('=', 2)
                // Shiro sends the value deleteMe to remove a cookie, so the jar drops it instead
                // of storing that value.
                v == 'deleteMe' ? cookies.remove(n) : cookies.put(n, v)
            }
        }
        // The body is parsed only when it starts with '{'. JSONP and plain text answers keep json
        // as null.
        [text: text, json: text?.startsWith('{') ? new JsonSlurper().parseText(text) : null]
    }

    static AdminInfo user(Map props, String password, List<String> perms = []) {
        getContext()
        AdminInfo.withTransaction {
            String salt = GUUID.get()
            // props is added last, so its keys override the defaults; e.g. passing status: 0
            // replaces status 1.
            def admin = new AdminInfo([status: 1, salt: salt, pwd: hash(password, salt)] + props)
            if (perms) {
                def role = new ConsoleRole(name: "${props.name}Role")
                // Each permission is saved as a new ConsolePerm row, even when an earlier call
                // already stored the same name. The role is named after the user, e.g.
                // 'taggerRole'.
                perms.each { role.addToPerms(new RolePerm(perm: new ConsolePerm(name: it).save())) }
                admin.addToRoles(new AdminRole(role: role.save()))
            }
            admin.save(failOnError: true, flush: true)
        }
    }

    static String hash(String password, String salt) {
        // Salted MD5 applied 1024 times, as hex; user stores this with the salt from GUUID.get.
        new SimpleHash('MD5', password, ByteSource.Util.bytes(salt), 1024).toHex()
    }

    /**
     * Starts from an empty cookie map, which get fills. rememberMe goes into the query as the text
     * 'true' or 'false'.
     */
    static Map login(String name, String password, boolean rememberMe = false) {
        Map cookies = [:]
        get("/page/login?name=${name}&password=${password}&rememberMe=${rememberMe}", cookies)
        cookies
    }
}
