/*
 * Tests login, roles, permissions and the rememberMe cookie through the /page actions, reading
 * each JSON answer. setupSpec stores an editor with the news:edit permission and a user with
 * status 0. Other features add admin and keeper themselves, and every stored user stays for the
 * features after them. In the expected answers a refusal has __code 200 with the exception's
 * simple name as message, and success has __code 100.
 */
package com.cyremex.golddata.security

import com.cyremex.golddata.App
import com.cyremex.golddata.model.AdminInfo
import spock.lang.Specification
import spock.lang.Unroll

class SecuritySpec extends Specification {

    def setupSpec() {
        App.user([name: 'editor', nickname: 'Ed'], 'pw1', ['news:edit'])
        App.user([name: 'banned', status: 0], 'pw')
    }

    def "a stored user logs in, is the controller's user and gets its roles and permissions"() {
        when:
        def cookies = App.login('editor', 'pw1')

        then:
        App.get('/page/me?role=editorRole', cookies).json.message == [user: [id: AdminInfo.withTransaction { AdminInfo.findByName('editor').id }, name: 'editor', nickname: 'Ed', realname: null], role: true, perm: true]
        App.get('/page/me?role=other&perm=news:delete', cookies).json.message.subMap('role', 'perm') == [role: false, perm: false]
        App.get('/page/secret', cookies).json == [__code: 100, message: 'Done']
    }

    def "admin holds every role and permission without roles of its own"() {
        given:
        App.user([name: 'admin'], 'root')

        expect:
        App.get('/page/me?role=editorRole', App.login('admin', 'root')).json.message.subMap('role', 'perm') == [role: true, perm: true]
    }

    @Unroll
    def "login as #name with a #password password is refused with #refusal"() {
        expect:
        App.get("/page/login?name=${name}&password=${password}").json == [__code: 200, message: refusal]

        where:
        name     | password | refusal
        'editor' | 'wrong'  | 'IncorrectCredentialsException'
        'nobody' | 'pw'     | 'NoUserException'
        'banned' | 'pw'     | 'UserProhibitException'
    }

    def "the rememberMe cookie alone identifies the user until the password changes"() {
        given:
        def keeper = App.user([name: 'keeper'], 'pw')

        when:
        String cookie = App.login('keeper', 'pw', true).rememberMe

        then:
        cookie
        App.get('/page/me', [rememberMe: cookie]).json.message.user.name == 'keeper'
        App.get('/page/me', [:]).json.message.user == null

        when:
        AdminInfo.withTransaction { AdminInfo.get(keeper.id).pwd = App.hash('other', keeper.salt) }

        then:
        App.get('/page/me', [rememberMe: cookie]).json.message.user == null
    }
}
