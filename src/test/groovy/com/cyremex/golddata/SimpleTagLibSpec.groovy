/*
 * Checks the HTML written by the SimpleTagLib tags, run through PageController.tag in the live
 * application. Login cookies from App choose the principal and the permissions the tags see. The
 * ImageHolder file protocol is switched to FTP in one feature and reset after every feature, so
 * each feature sees LOCAL unless it sets FTP itself.
 */
package com.cyremex.golddata

import com.cyremex.golddata.fileupload.FileProtoVO
import spock.lang.Specification

class SimpleTagLibSpec extends Specification {

    /**
     * Returns only the body text; tag output is not JSON.
     */
    static String tag(String name, Map cookies = [:]) {
        App.get("/page/tag/${name}", cookies).text
    }

    def cleanup() {
        // ImageHolder is one singleton shared by every spec in the running application, so a
        // protocol switched to FTP would otherwise leak into later features.
        App.context.getBean(ImageHolder).protoVO = FileProtoVO.LOCAL
    }

    def "principal writes the nickname HTML-encoded, or the realname when the nickname is empty"() {
        given:
        App.user([name: 'nick', nickname: '<Nick>'], 'pw')
        App.user([name: 'real', nickname: '', realname: 'Real R'], 'pw')

        expect:
        tag('principal', App.login('nick', 'pw')) == '&lt;Nick&gt;'
        // An empty nickname falls through to the realname.
        tag('principal', App.login('real', 'pw')) == 'Real R'
    }

    def "hasPerm answers by the user's permission"() {
        given:
        App.user([name: 'tagger'], 'pw', ['news:edit'])
        App.user([name: 'untagged'], 'pw')

        expect:
        tag('hasPerm', App.login('tagger', 'pw')) == 'true'
        tag('hasPerm', App.login('untagged', 'pw')) == 'false'
    }

    def "img puts the image server and context path before a relative src only"() {
        given:
        App.context.servletContext.setAttribute('imgServer', 'http://img.test')

        expect:
        tag('img?src=/upload/a.png') == 'http://img.test/upload/a.png'
        // An absolute URL is left untouched.
        tag('img?src=https://cdn.test/a.png') == 'https://cdn.test/a.png'
    }

    def "col includes page/col with the column name and body"() {
        expect:
        tag('col') == 'column left: body'
    }

    def "with LOCAL the editor and upload tags hand on to the ckeditor tags"() {
        expect:
        tag('veditor') == '<textarea id="text" name="text">Hi &lt;b&gt;</textarea>\n<script type="text/javascript">\nCKEDITOR.replace(\'text\', {\nheight: 300}\n);\n</script>\n'
        tag('veditor2') == "CKEDITOR.replace('text');\n"
        tag('fileupload') == " <a href='/ck/ofm?type=Image' target='_blank' class='link' data-file-field=\"photo\">Upload</a>"
    }

    def "with FTP the editor and upload tags post to the upload endpoints"() {
        given:
        App.context.getBean(ImageHolder).protoVO = FileProtoVO.FTP

        when:
        String veditor = tag('veditor')
        String veditor2 = tag('veditor2')
        String fileupload = tag('fileupload')

        then:
        veditor.startsWith('<textarea id="text" name="text">Hi &lt;b&gt;</textarea>\n<script type="text/javascript">\nCKEDITOR.replace(\'text\', {\nheight: 300,\nfilebrowserImageUploadUrl: \'/fileUpload/ckupload?folder=news\'}')
        veditor.contains("dialogDefinition.removeContents('Link');") && veditor.endsWith('</script>\n')
        veditor2.startsWith("CKEDITOR.replace('text', {\nfilebrowserImageUploadUrl: '/fileUpload/ckupload?folder=news'}\n);\nCKEDITOR.on('dialogDefinition'")
        // The handler name upload_u1 is built from the tag's id u1.
        fileupload.contains('onclick="upload_u1(event)">Upload</a>')
        fileupload.contains("url:'/fileUpload/upload?folder='+\"news\"")
    }
}
