/*
 * Renders page fragments under the 's' tag namespace: the current user's display name, a Shiro
 * permission flag, image URLs, theme columns pulled in through an included controller action, and
 * CKEditor and file-upload widgets. The editor and upload tags branch on imageHolder.protoVO.
 * LOCAL hands the work to the ckeditor plugin's own tags. The other branches build HTML and
 * JavaScript by hand, posting to endpoints under the "ctx" request attribute. getConfiguration
 * merges the global ckeditor settings with each instance's settings into the options object that
 * both editor tags pass to CKEDITOR.
 */
package unnamed

import com.cyremex.golddata.ImageHolder
import com.cyremex.golddata.fileupload.FileProtoVO
import grails.plugins.ckeditor.Ckeditor
import grails.plugins.ckeditor.utils.PathUtils
import grails.util.Holders
import org.apache.shiro.SecurityUtils
import quick.ThemeService

class SimpleTagLib {

    static namespace = 's'

    ThemeService themeService
    ImageHolder imageHolder

    /**
     * Writes the nickname, or the realname when the nickname is null or empty under Groovy truth,
     * HTML-encoded before output.
     */
    def principal = { attrs->
        def user = request.userPrincipal.object
        out <<  (user.nickname?:user.realname)?.encodeAsHTML()
    }

    /**
     * Stores the permission result in pageScope under the name given by attrs.var, so later markup
     * can test it, and also returns it.
     */
    def hasPerm={ attrs->

        String permName = attrs.value
        def permitted = SecurityUtils.subject.isPermitted(permName)

        pageScope[attrs.var] = permitted
        return permitted
    }
    def img={attrs->
        //attrs是从前台传过来的一系列参数的一个map,可通过attrs.xxxx 的形式获取传过来的参数值
        String src=attrs.src
        // relative paths are served from the image server under this context path
        if (!src.startsWith("http")){
            // Any src starting with "http", including https, is left untouched; for example
            // "/upload/a.png" with context path "/app" becomes the imgServer value followed by
            // "/app/upload/a.png".
            src =request.servletContext.getAttribute("imgServer") +request.getContextPath()+ src
        }
        out<<src
    }
    /**
     * Publishes the column name both as a request attribute and as a param, and forwards the
     * rendered body, so page/col can render the column; the included output is written as is.
     */
    def col={attrs,body->
        String theme = themeService.getTheme()

        String name =  attrs.name

        request.setAttribute("colname",name)
        
        def content = g.include(action:'col', controller:"page",params:[colname:attrs.name,body:body()])
        out << content
    }

    def veditor = { attrs,body->
        String folder = attrs.remove("folder")

        if (imageHolder.protoVO == FileProtoVO.LOCAL){
            // The folder attribute was removed above so that it never reaches the plugin's editor
            // tag.
            out << ckeditor.editor(attrs,body())
        }else if (imageHolder.protoVO == FileProtoVO.FTP){
            String ctx = request.getAttribute("ctx")
            def editor = new Ckeditor(request, attrs, body())
            StringBuffer outb = new StringBuffer()
            // Without append, a textarea carrying the instance id is written for CKEDITOR.replace
            // to take over; with append, the editor attaches to an element that already exists.
            if (!editor.config.append) {
                outb << "<textarea id=\"${editor.config.instanceId}\" name=\"${editor.config.instanceName}\">${editor.initialValue?.encodeAsHTML()}</textarea>\n"
            }
            outb << '<script type="text/javascript">\n'
            outb << 'CKEDITOR.'
            if (editor.config.append) {
                outb << 'appendTo'
            } else {
                outb << 'replace'
            }
            // Quoted because getConfiguration copies values verbatim into a JavaScript object
            // literal; ctx "/app" and folder "news" give '/app/fileUpload/ckupload?folder=news'.
            editor.config.localConfig.put("filebrowserImageUploadUrl","'" + ctx + "/fileUpload/ckupload?folder=" + (folder?:"") + "'")
            outb << "('${editor.config.instanceId}'"

            outb<<getConfiguration(editor)
            outb << ');\n'

            // Removes the Link and advanced tabs from the image dialog of every editor on the
            // page.
            outb << "CKEDITOR.on('dialogDefinition',function(e){"
            outb << " var dialogName=e.data.name;"
            outb << " var dialogDefinition=e.data.definition;"
            outb << " switch(dialogName){"
            outb << "      case 'image': "
            outb << "          dialogDefinition.removeContents('Link'); "
            outb << "          dialogDefinition.removeContents('advanced'); "
            outb << "          break; "
            outb << "      }"
            outb << " })"
            outb << '</script>\n'

            out << outb.toString()
        }

    }

    /**
     * Writes only the CKEDITOR call with no textarea or script tags, so the page must supply the
     * target element and wrap the output in a script itself.
     */
    def veditor2 = { attrs,body->
        String folder = attrs.remove("folder")
        if (imageHolder.protoVO == FileProtoVO.LOCAL){
            def editor = new Ckeditor(request, attrs, body())
            if (attrs.customConfig){
                // Setting customConfig here, before the configuration is built, stops
                // getConfiguration from substituting the global config path.
                editor.config.config['customConfig'] = attrs.customConfig
            }
            StringBuffer outb = new StringBuffer()
            outb << 'CKEDITOR.'
            if (editor.config.append) {
                outb << 'appendTo'
            } else {
                outb << 'replace'
            }
            outb << "('${editor.config.instanceId}'"
            // The LOCAL branch uses the plugin's own configuration string and adds no upload URL,
            // then returns early.
            outb <<  editor.config.configuration
            outb << ');\n'
            return out << outb.toString()
        }
        String ctx = request.getAttribute("ctx")
        def editor = new Ckeditor(request, attrs, body())

        if (attrs.customConfig){
            editor.config.config['customConfig'] = attrs.customConfig
        }

        StringBuffer outb = new StringBuffer()
        outb << 'CKEDITOR.'
        if (editor.config.append) {
            outb << 'appendTo'
        } else {
            outb << 'replace'
        }
        editor.config.localConfig.put("filebrowserImageUploadUrl","'" + ctx + "/fileUpload/ckupload?folder=" + (folder?:"") + "'")
        outb << "('${editor.config.instanceId}'"
        outb<<getConfiguration(editor)
        outb << ');\n'
        outb << "CKEDITOR.on('dialogDefinition',function(e){"
        outb << " var dialogName=e.data.name;"
        outb << " var dialogDefinition=e.data.definition;"
        outb << " switch(dialogName){"
        outb << "      case 'image': "
        outb << "          "
        outb << "          dialogDefinition.removeContents('Link'); "
        outb << "          dialogDefinition.removeContents('advanced'); "
        outb << "      }"
        outb << " })"
        out << outb.toString()
    }
    def fileupload = { attrs,body->
        def fileField = attrs.remove("data-file-field")
        def folder =attrs.remove("folder")
        if (imageHolder.protoVO == FileProtoVO.LOCAL){
            // The link opens the plugin's "ofm" file browser in a new tab, and data-file-field
            // names the input that should receive the chosen file.
            attrs.put("fileBrowser","ofm")
            def url = ckeditor.fileBrowserLink(attrs)
            def content = " <a href='${url}' target='_blank' class='link' data-file-field=\"${fileField}\">${body()}</a>"
            out << content
        }else {


            StringBuffer outb = new StringBuffer()

            if (!attrs.id){
                // The id is built into global JavaScript function and element names, so it has to
                // be unique on the page; a random UUID in hex serves as a default.
                attrs.id = UUID.randomUUID().toString().replace('-', '')
            }
            String ctx = request.getAttribute("ctx")
            // Clicking the link copies the form template from the text/tpl script into the body
            // and clicks its hidden file input after 100ms. Choosing a file submits the form,
            // whose handler cancels the normal submit and POSTs FormData by AJAX. On success,
            // data.fullUrl goes into the element whose id is fileField. The form is removed on
            // success or failure. Dollar signs are escaped so that Groovy leaves jQuery's $ alone.
            outb.append("""

                <a href='javascript:void 0' target='_blank' class='link' data-file-field="${fileField}" onclick="upload_${attrs.id}(event)">${body()}</a>


                <script type="text/tpl" id="script_${attrs.id}">
                     <form onsubmit="form_${attrs.id}(event)" id="form_${attrs.id}" enctype="multipart/form-data">
                        <input type='file' id='file_${attrs.id}' name='upload' onchange="fileSelect_${attrs.id}(event)"  value="${body()}" hidden>
                    </form>
                </script>
                <script type="application/javascript">
                        function fileSelect_${attrs.id}(event){

                                 setTimeout(function(){

                                \$('#form_${attrs.id}').trigger('submit');

                                },100)
                                return false;
                        }

                        function upload_${attrs.id}(event){
                                var xx=\$("#script_${attrs.id}").html();
                                \$("body").append(xx);
                                setTimeout(function(){
                                    document.getElementById('file_${attrs.id}').click();
                                },100)

                                // event.preventDefault();

                                return false;
                        }

                        function form_${attrs.id}(event){

                           event.preventDefault();
                           var xthis=\$(event.target)\u2028
                           \$.ajax({\u2028
                                url:'${ctx}/fileUpload/upload?folder='+"${folder?:""}",\u2028
                                type: 'POST',\u2028
                                data:new FormData(xthis.get(0)),\u2028
                                cache:false,\u2028
                                contentType:false,\u2028
                                processData:false
                            }).done(function(data){\u2028
                                console.log("fileField:"+JSON.stringify(data));
                                data=JSON.parse(JSON.stringify(data));
                               //
                                setTimeout(function(){
                                    \$('#'+'${fileField}').val(data.fullUrl+'')
                                    xthis.remove()
                                },100);
                            }).fail(function(data){
                                setTimeout(function(){
                                    xthis.remove()
                                },100);
                            });
                            return false;
                        }

                </script>
            """)



            out << outb.toString()
        }



    }
    /**
     * Builds the configuration argument for a CKEDITOR call.
     * Global settings are skipped where a local setting of the same key exists.
     *
     * @return StringBuffer configuration
     */
    private StringBuffer getConfiguration(Ckeditor ckconfig) {
        def globalConfig = Holders.config.ckeditor

        def customConfig = globalConfig?.config
        // The global config path is applied only when the instance has no customConfig of its own,
        // and it is quoted with the context path in front.
        if (customConfig && !ckconfig.config?.config['customConfig']){
            customConfig=PathUtils.checkSlashes(customConfig, "L- R-", true)
            customConfig ="'${request.contextPath}/${customConfig}'"
            ckconfig.config.config['customConfig'] = customConfig
        }

        def configs = []
        // A global key is skipped when localConfig holds a truthy value for it, so a null or empty
        // local value does not override it; all localConfig entries are then appended.
        ckconfig.config.config.each{ k,v->

            if (!ckconfig.config.localConfig[k]){
                configs << "${k}: ${v}"
            }
        }

        ckconfig.config?.localConfig.each{ k,v->
            configs << "${k}: ${v}"
        }
        StringBuffer configuration = new StringBuffer()
        // With no entries the buffer stays empty and the call becomes CKEDITOR.replace('id').
        // Otherwise, for example, height 300 plus a local upload URL 'u' gives ", {\nheight:
        // 300,\nfilebrowserImageUploadUrl: 'u'}\n".
        if (configs.size()) {
            configuration << ', {\n'
            configuration << configs.join(',\n')
            configuration << '}\n'
        }
        configuration
    }


}
