/*
 * Checks that messages are looked up per locale from texts stored in the database, falling back to
 * the root bundle and then to messages.properties. setupSpec saves the rows of the zh bundle cc_zh
 * and the root bundle cc once, so every feature shares them. Each feature asks /page/msg for a
 * code with the argument Tom and reads the message field of the JSON answer.
 */
package com.cyremex.golddata.i18n

import com.cyremex.golddata.App
import com.cyremex.golddata.CacheManager
import com.cyremex.golddata.model.I18nMessage
import spock.lang.Specification

class DatabaseMessagesSpec extends Specification {
    static final Map ZH = ['Accept-Language': 'zh-CN']

    def setupSpec() {
        App.context
        I18nMessage.withTransaction {
            new I18nMessage(name: 'cc_zh', code: 'greet', text: 'Ni hao {0}').save()
            new I18nMessage(name: 'cc', code: 'greet', text: 'Hello {0}').save()
            new I18nMessage(name: 'cc', code: 'root.only', text: 'Root text').save()
        }
    }

    static String message(String code, Map headers = ZH) {
        App.get("/page/msg?code=${code}&arg=Tom", [:], headers).json.message
    }

    def "a database message of cc_zh answers zh_CN with its arguments filled"() {
        expect:
        message('greet') == 'Ni hao Tom'
        message('greet', ['Accept-Language': 'en']) == 'Hello Tom'
    }

    def "a code only in the root bundle is found from a more specific locale"() {
        expect:
        message('root.only') == 'Root text'
    }

    def "a code not in the database falls back to messages.properties"() {
        expect:
        message('license.invalid') == 'The licence is not valid, see Tom'
    }

    /**
     * This feature rewrites greet in the shared cc_zh bundle, so it relies on Spock running
     * features in their declared order, after the first feature has read Ni hao.
     */
    def "after update on a bundle its new text is returned"() {
        when:
        App.context.getBean(CacheManager).getDbBundle('cc_zh').update('greet', 'Huanying {0}')

        then:
        message('greet') == 'Huanying Tom'
    }

    def "a locale without bundles gets the root bundle, or the default locale's bundle when there is one"() {
        given:
        def cacheManager = App.context.getBean(CacheManager)
        // Locale.default is JVM-wide, so cleanup restores it for later specs. With US as the
        // default, FRANCE finds no bundle and gets the root one. With CHINA as the default it gets
        // the Chinese bundle, whose parent still supplies root.only.
        Locale saved = Locale.default

        when:
        Locale.default = Locale.US
        def root = new DatabaseMessageSourcePrecessor(cacheManager: cacheManager).getResourceBundle(Locale.FRANCE)
        Locale.default = Locale.CHINA
        def zh = new DatabaseMessageSourcePrecessor(cacheManager: cacheManager).getResourceBundle(Locale.FRANCE)

        then:
        root.locale == Locale.ROOT
        zh.locale == Locale.CHINESE
        zh.getString('root.only') == 'Root text'

        cleanup:
        Locale.default = saved
    }
}
