/*
 * Covers several small utilities. AvatorUtils avatars are checked through pixel colours.
 * SqlUtils.parseParam is checked for its output and for concurrent calls from a thread pool.
 * ObjectUtils.copyProperties is checked with two classes that share some properties. GUUID is
 * checked for format and uniqueness.
 */
package com.cyremex.golddata.common.utils

import spock.lang.Specification

import java.awt.Color
import java.util.concurrent.Callable
import java.util.concurrent.Executors

class UtilsSpec extends Specification {

    /**
     * Shares id and name with Target; note has no counterpart there.
     */
    static class Source {
        Long id = 7
        String name = 'src'
        String note = 'copied'
    }

    /**
     * other exists only here, so its value 3 shows the copy leaves target-only properties alone.
     */
    static class Target {
        Long id = 1
        String name
        Integer other = 3
    }

    def "AvatorUtils.gen paints the first letter in white on a dark background"() {
        when:
        def img = AvatorUtils.gen('alice', 60, 60)
        // Every pixel of the 60x60 image, so the check can look for any white pixel.
        def colors = (0..<60).collectMany { x -> (0..<60).collect { y -> new Color(img.getRGB(x, y)) } }

        then:
        img.width == 60 && img.height == 60
        // The corner shows the background, expected dark in all three channels.
        new Color(img.getRGB(0, 0)).with { red < 127 && green < 127 && blue < 127 } == true
        colors.contains(Color.WHITE)
        // An empty name still produces an image of the requested size.
        AvatorUtils.gen('', 10, 10).width == 10
    }

    def "parseParam lists the lowercase :name parameters in order, repeats included"() {
        expect:
        SqlUtils.parseParam('a = :user_id and b in (:ids) or c = :user_id and d = :Upper') == ['user_id', 'ids', 'user_id']
        SqlUtils.parseParam('no params') == []
    }

    def "parseParam gives threads that call it at once their own names"() {
        given:
        def pool = Executors.newFixedThreadPool(8)

        // Eight threads each call parseParam 2000 times with names unique to the thread. Any
        // sharing of state between calls would return another thread's names and make every()
        // false.
        when:
        def done = (1..8).collect { n -> pool.submit({ (1..2000).every { SqlUtils.parseParam("x = :a$n and y = :b$n") == ['a' + n, 'b' + n] } } as Callable) }

        then:
        done*.get().every()

        cleanup:
        pool.shutdown()
    }

    def "copyProperties copies the shared properties, leaving out the excluded ones"() {
        expect:
        ObjectUtils.copyProperties(new Source(), new Target()).with { [id, name, other] } == [7, 'src', 3]
        // Excluding 'id' keeps the target's 1.
        ObjectUtils.copyProperties(new Source(), new Target(), ['id']).with { [id, name, other] } == [1, 'src', 3]
    }

    def "GUUID.get gives 32 upper-case hex characters, new each time"() {
        expect:
        GUUID.get() ==~ /[0-9A-F]{32}/
        // Two calls must differ.
        GUUID.get() != GUUID.get()
    }
}
