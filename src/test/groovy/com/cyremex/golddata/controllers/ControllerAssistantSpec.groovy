/*
 * Calls PageController actions over HTTP and compares the JSON envelopes with the result codes:
 * 100 for success, 200 for an application error, 300 for validation and 500 for a system error.
 * Data shared through the running application, such as permission rows made by other specs, is
 * read from the database instead of assumed. Cookies from App.login carry the signed-in user into
 * the permission check.
 */
package com.cyremex.golddata.controllers

import com.cyremex.golddata.App
import com.cyremex.golddata.model.ConsolePerm
import spock.lang.Specification

class ControllerAssistantSpec extends Specification {

    def "renderOk, renderError, renderMsg and renderCode answer their envelopes"() {
        expect:
        App.get('/page/ok').json == [__code: 100, message: 'Done']
        // params.id arrives as text, so data holds '5', not 5.
        App.get('/page/ok/5').json == [__code: 100, message: 'Done', data: [id: '5']]
        App.get('/page/error').json == [__code: 200, message: 'Failed']
        App.get('/page/error/plain').json == [__code: 200, message: 'plain']
        App.get('/page/msg').json == [__code: 100, message: [1, 2]]
        // renderCode answers with 300 and the message for the code, with X filled in from the
        // messages bundle.
        App.get('/page/msg?code=license.invalid&arg=X').json == [__code: 300, message: 'The licence is not valid, see X']
    }

    def "renderPageJson rounds the page count up and renderPageTable fills the table both ways"() {
        given:
        App.user([name: 'pager'], 'secret', ['p1', 'p2', 'p3', 'p4'])
        // Other specs also add ConsolePerm rows, so the total is counted rather than fixed at
        // four.
        long total = ConsolePerm.withTransaction { ConsolePerm.count() }

        when:
        def page = App.get('/page/perms/2').json
        def table = App.get('/page/table').json
        def columns = App.get('/page/table?columns=a,b').json

        then:
        page.subMap('pageSize', 'pageNumber', 'totalCount', 'totalPages') == [pageSize: 3, pageNumber: '2', totalCount: total, totalPages: Math.ceil(total / 3) as int]
        // The rows start at offset 0, so the page holds a full 3 names.
        page.content.size() == 3
        table.iTotalRecords == total && table.iTotalDisplayRecords == total && table.data.size() == total
        // Without columns the answer carries no columns field.
        table.columns == null
        columns.columns == ['a', 'b'] && columns.data == table.data
    }

    def "exceptions thrown by an action reach the handler for their type"() {
        given:
        App.user([name: 'nopes'], 'secret', ['other'])
        // This user holds only 'other', so the 'news:edit' check in secret fails.
        def cookies = App.login('nopes', 'secret')

        expect:
        App.get('/page/fail/app').json == [__code: 200, message: 'plain failure']
        App.get('/page/fail/code').json == [__code: 200, message: 'The licence is not valid, see here']
        // The blank RegisterCommand yields two field errors.
        App.get('/page/fail/validation').json.cause.size() == 2
        App.get('/page/secret', cookies).json == [__code: 500, message: 'You have no permission for this']
        App.get('/page/fail/other').json == [__code: 500, message: 'boom']
    }

    def "a blank command gives the field messages, plain or as a sanitised JSONP call"() {
        when:
        def plain = App.get('/page/register?key=&code=c').json
        // The callback contains ';', '(', ')' and '/', which must not reach the script.
        def jsonp = App.get('/page/registerJsonp?callback=' + URLEncoder.encode('cb();alert(1)//', 'UTF-8')).text

        then:
        plain == [__code: 300, cause: ['Property [key] of class [class com.cyremex.golddata.command.help.RegisterCommand] cannot be blank']]
        // Only word characters of the callback survive: 'cb();alert(1)//' becomes 'cbalert1'.
        jsonp.startsWith('cbalert1({"__code":300,"cause":["Property [key]')
        App.get('/page/register?key=k&code=c').json == [__code: 100, message: 'Done', data: [key: 'k']]
        App.get('/probe/errors2?key=&code=c&callback=cb').text.startsWith('cb({"__code":300,"cause":["Property [key]')
    }

    def "date arguments of a field error are added as formatted text"() {
        expect:
        App.get('/probe/dated').json.cause[0] ==~ /from \d{4}-\d\d-\d\d \d\d:\d\d:\d\d/
    }

    def "checkLicense refuses without a checked licence"() {
        expect:
        App.get('/page/licensed').json == [__code: 300, message: 'The licence is not valid, see http://localhost:8080/']
    }
}
