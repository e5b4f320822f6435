/*
 * Example of a consuming application's controller: it mixes in ControllerAssistantWithSecBase, so
 * that a running start answers /page/<action> with the traits' JSON. Only the README's start
 * command compiles it in.
 */
import com.cyremex.golddata.command.Pageable
import com.cyremex.golddata.command.help.RegisterCommand
import com.cyremex.golddata.common.AppException
import com.cyremex.golddata.controllers.ControllerAssistantWithSecBase
import com.cyremex.golddata.model.ConsolePerm
import grails.artefact.Controller
import grails.validation.ValidationException
import org.apache.shiro.SecurityUtils
import org.apache.shiro.authc.AuthenticationException
import org.apache.shiro.authc.UsernamePasswordToken

/**
 * Every action answers through the trait's render helpers. The specs show that exceptions thrown
 * here come back as JSON envelopes carrying the __code values from Codes.
 */
class PageController implements Controller, ControllerAssistantWithSecBase {

    def login() {
        try {
            // rememberMe is on only when the parameter is exactly the text 'true'. A missing name
            // or password is passed as null.
            SecurityUtils.subject.login(new UsernamePasswordToken(params.name as String, params.password as String, params.rememberMe == 'true'))
            renderOk([name: user.name])
        } catch (AuthenticationException e) {
            // The answer carries the simple name of the concrete AuthenticationException subclass
            // that Shiro threw.
            renderError(e.class.simpleName)
        }
    }

    def me() {
        def subject = SecurityUtils.subject
        // The role and permission to test come from the query, defaulting to 'admin' and
        // 'news:edit'.
        renderMsg([user: user, role: subject.hasRole(params.role ?: 'admin'), perm: subject.isPermitted(params.perm ?: 'news:edit')])
    }

    def perms() {
        ConsolePerm.withTransaction {
            // Rows start at params.offset (0 when absent). The projection returns names only, up
            // to pageSize of them.
            def page = ConsolePerm.createCriteria().list(max: pageSize, offset: (params.offset ?: 0) as int) {
                projections { property('name') }
            }
            // The reported page number is params.id as given, e.g. the string '2' for
            // /page/perms/2, or 1 when absent. The rows come only from the offset.
            renderPageJson(page, params.id ?: 1, pageSize)
        }
    }

    def table(Pageable pageable) {
        // All names are read in one transaction, so the total passed next is simply the size of
        // that list.
        def names = ConsolePerm.withTransaction { ConsolePerm.list()*.name }
        // With ?columns=a,b the table carries ['a', 'b']; without it the other overload is used
        // and the specs expect no columns field.
        params.columns ? renderPageTable(params.columns.tokenize(','), pageable, names.size(), names) : renderPageTable(pageable, names.size(), names)
    }

    def ok() {
        params.id ? renderOk([id: params.id]) : renderOk()
    }

    def error() {
        params.id ? renderError(params.id) : renderError()
    }

    def msg() {
        // With a code, the single query argument is the only message argument. Without one, the
        // message is the list [1, 2].
        params.code ? renderCode(params.code, [params.arg]) : renderMsg([1, 2])
    }

    def fail() {
        // Each id selects a different exception type, so the specs can check which __code every
        // handler returns.
        switch (params.id) {
            case 'app': throw new AppException('plain failure')
            case 'code': throw new AppException(code: 'license.invalid', args: ['here'])
            case 'validation':
                // A blank command is validated only to collect real field errors for the
                // ValidationException; the specs expect two of them.
                def cmd = new RegisterCommand()
                cmd.validate()
                throw new ValidationException('invalid', cmd.errors)
            default: throw new IllegalStateException('boom')
        }
    }

    def register(RegisterCommand cmd) {
        valid(cmd)
        renderOk([key: cmd.key])
    }

    def registerJsonp(RegisterCommand cmd) {
        validJsonp(cmd)
        renderOk([key: cmd.key])
    }

    def licensed() {
        // Nothing is rendered here unless checkLicense returns true.
        if (checkLicense()) {
            renderOk()
        }
    }

    def secret() {
        // checkPermission throws when the subject lacks the permission, and renderOk is then
        // skipped; the specs expect __code 500 for that case.
        SecurityUtils.subject.checkPermission('news:edit')
        renderOk()
    }

    def col() {
        // The spec for the col tag expects 'column left: body' from this action, so the tag
        // supplies colname and body.
        render "column ${params.colname}: ${params.body}"
    }

    def tag() {
        request.setAttribute('ctx', request.contextPath)
        Map tags = [
                principal : { s.principal() },
                hasPerm   : { s.hasPerm(value: 'news:edit', var: 'canEdit') },
                img       : { s.img(src: params.src) },
                col       : { s.col(name: 'left') { 'body' } },
                veditor   : { s.veditor(name: 'text', folder: 'news', height: 300) { 'Hi <b>' } },
                veditor2  : { s.veditor2(name: 'text', folder: 'news') },
                fileupload: { s.fileupload('data-file-field': 'photo', folder: 'news', id: 'u1') { 'Upload' } }
        ]
        // params.id chooses which tag closure runs. An id that is not in the map yields null, and
        // calling it throws.
        render tags[params.id]()
    }
}
