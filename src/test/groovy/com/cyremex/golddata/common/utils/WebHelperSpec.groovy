/*
 * Tests WebHelper: how the request headers classify a request, file name extensions, and creation
 * of parent folders. Requests are interface stubs built from a map, and files are made in a JUnit
 * temporary folder.
 */
package com.cyremex.golddata.common.utils

import org.junit.Rule
import org.junit.rules.TemporaryFolder
import spock.lang.Specification
import spock.lang.Unroll

import javax.servlet.http.HttpServletRequest

class WebHelperSpec extends Specification {
    @Rule
    TemporaryFolder tmp = new TemporaryFolder()

    @Unroll
    def "checkWsRequest gives #code for __type #type and Accept #accept"() {
        given:
        Map headers = [__type: type, Accept: accept]
        // Groovy map coercion implements only getHeader; any other HttpServletRequest method
        // throws UnsupportedOperationException.
        def request = [getHeader: { String n -> headers[n] }] as HttpServletRequest

        expect:
        WebHelper.checkWsRequest(request) == code

        where:
        type   | accept                                | code
        'ajax' | 'application/json'                    | 3
        // Without __type, Accept decides; a list starting with application/json gives 1.
        null   | 'application/json'                    | 1
        // A list starting with text/xml gives 2.
        null   | 'text/xml,application/json'           | 2
        // A list starting with text/html gives 0, even though JSON appears later.
        null   | 'text/html,application/json'          | 0
        null   | 'image/png;q=0.9,application/json'    | 0
        // No headers at all give 0.
        null   | null                                  | 0
    }

    def "getFileExtension gives the text after the last dot, or null"() {
        expect:
        WebHelper.getFileExtension('a.tar.gz') == 'gz'
        WebHelper.getFileExtension('README') == null
    }

    def "makeSafeFile creates the missing parent folders but not the file"() {
        given:
        String path = "${tmp.root}/a/b/../c/file.txt"

        when:
        File f = WebHelper.makeSafeFile(path)

        then:
        f.path == new File(path).path
        // Only folders are made; the file itself is left for the caller to create.
        !f.exists()
        // On disk a/b/../c resolves to a/c.
        new File(tmp.root, 'a/c').isDirectory()
        // A bare name has no parent, so no folder is created.
        WebHelper.makeSafeFile('bare-name.txt').parentFile == null
    }
}
