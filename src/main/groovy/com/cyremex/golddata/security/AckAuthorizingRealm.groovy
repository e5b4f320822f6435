/*
 * Authenticates console administrators by account name against a stored salted MD5 hash, and
 * builds their roles and permissions for Shiro. Authentication opens a Hibernate session bound to
 * the current thread for the lookup. It rolls back on failure and closes the session in a finally
 * block. getSession, rollback and closeSession all read that bound holder, so openSession must run
 * first. Authorization runs in its own new transaction. The account named "admin" gets every role
 * and permission; other accounts get only those reached through their role links.
 */
package com.cyremex.golddata.security

import com.cyremex.golddata.SUser
import com.cyremex.golddata.model.AdminInfo
import com.cyremex.golddata.model.ConsolePerm
import com.cyremex.golddata.model.ConsoleRole
import com.cyremex.golddata.vo.CommonStatusVO
import org.apache.shiro.authc.AuthenticationException
import org.apache.shiro.authc.AuthenticationInfo
import org.apache.shiro.authc.AuthenticationToken
import org.apache.shiro.authc.SimpleAuthenticationInfo
import org.apache.shiro.authc.UsernamePasswordToken
import org.apache.shiro.authc.credential.HashedCredentialsMatcher
import org.apache.shiro.authz.AuthorizationInfo
import org.apache.shiro.authz.SimpleAuthorizationInfo
import org.apache.shiro.realm.AuthorizingRealm
import org.apache.shiro.subject.PrincipalCollection
import org.apache.shiro.util.ByteSource
import org.hibernate.FlushMode
import org.hibernate.Session
import org.hibernate.SessionFactory
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.orm.hibernate5.SessionFactoryUtils
import org.springframework.orm.hibernate5.SessionHolder
import org.springframework.transaction.support.TransactionSynchronizationManager

public class AckAuthorizingRealm extends AuthorizingRealm {
    Logger logger = LoggerFactory.getLogger(AckAuthorizingRealm)
    SessionFactory sessionFactory


    public AckAuthorizingRealm() {
        // The override passes straight through to the parent matcher. The matcher hashes the
        // submitted password with the salt from the returned AuthenticationInfo and compares the
        // result with the stored pwd.
        HashedCredentialsMatcher credMatcher = new HashedCredentialsMatcher('MD5'){
            @Override
            public boolean doCredentialsMatch(AuthenticationToken token, AuthenticationInfo info) {
                return super.doCredentialsMatch(token, info)
            }
        }
        //MD5加盐散列1024次
        credMatcher.setHashIterations(1024)
        this.credentialsMatcher = credMatcher
        this.setName("ackRealm")
    }

    @Override
    public boolean supports(AuthenticationToken token) {
        // AcToken is accepted here, but only UsernamePasswordToken loads a user below, so an
        // AcToken always ends in NoUserException.
        token!=null&&(token instanceof  UsernamePasswordToken|| token instanceof AcToken)
    }

    public Session openSession(){
        Session session = sessionFactory.openSession()
        SessionHolder sessionHolder = new SessionHolder(session)
        // The holder is keyed by sessionFactory, so getSession and the GORM finders on this thread
        // use this session. Spring throws if a holder is already bound, so every open needs a
        // matching closeSession.
        TransactionSynchronizationManager.bindResource(sessionFactory, sessionHolder)
        return session
    }

    public void rollback() {
        Session session = getSession()
        if (session != null) {
            session.transaction.rollback()
        }
    }

    public void closeSession(){
        Session session = getSession()
        // Pending changes are flushed only in the automatic flush modes. The session is then
        // switched to MANUAL so nothing flushes again before it closes.
        if (session != null && session.getFlushMode() != FlushMode.MANUAL&&session.getFlushMode() != FlushMode.COMMIT) {
            session.flush()
            session.setFlushMode(FlushMode.MANUAL)
        }
        if (session != null) {
            // Unbinding before closing keeps a closed session from staying attached to the thread.
            TransactionSynchronizationManager.unbindResource(sessionFactory)
            SessionFactoryUtils.closeSession(session)
        }
    }

    public Session getSession(){
        SessionHolder sessionHolder =(SessionHolder) TransactionSynchronizationManager.getResource(sessionFactory)
        sessionHolder.session
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authToken) throws AuthenticationException {
        try {

            AuthenticationInfo info = null
            try {
                openSession()
                AdminInfo u = null
                String credentials = null
                Object salt = null
                if (authToken instanceof UsernamePasswordToken) {
                    UsernamePasswordToken token = authToken as UsernamePasswordToken
                    def username = token.username
                    //获取用户信息
                    u = AdminInfo.findByName(username)
                    // A missing account leaves u null here and falls through to the
                    // NoUserException below.
                    if (u?.status == CommonStatusVO.PROHIBIT.value) {
                        throw new UserProhibitException(username: username)
                    }
                    if (u != null) {
                        credentials = u.pwd
                        // Concatenating with an empty string turns the salt into text, so a null
                        // salt becomes the four characters "null".
                        salt = ByteSource.Util.bytes(u.salt + "")
                    }

                }
                if (u == null) {
                    throw new NoUserException("系统中没有这个帐号!")
                }
                // The principal is an SUser copy, not the entity, because the session is closed in
                // the finally block.
                info = new SimpleAuthenticationInfo(convert(u), credentials, salt, getName())
            } catch (Exception e) {
                logger.warn("登录失败!原因: {}", e.getMessage())
                rollback()
                // The original exception is rethrown, so Shiro still sees the specific failure,
                // such as UserProhibitException.
                throw e
            }
            return info
        } finally {
            closeSession()
        }
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        //更新authz
        SUser user = (SUser) principals.primaryPrincipal
        SimpleAuthorizationInfo authz = new SimpleAuthorizationInfo()
        try {
            // No session is bound to the thread on this path, so a new transaction supplies one
            // for the lazy role and permission lookups.
            AdminInfo.withNewTransaction {
                AdminInfo u = AdminInfo.get(user.id)
                def rolesx = null
                if ("admin".equals(u.name)) {
                    rolesx = ConsoleRole.where{}.list()
                } else {
                    rolesx = u.roles.collect { it.role }
                }
                List<String> perms = []
                // A user with no roles gets no roles added, but the permission step still runs.
                if (!rolesx.isEmpty()) {
                    def roles = rolesx.collect { it.name }
                    authz.addRoles(roles)
                }

                if ("admin".equals(u.name)) {
                    ConsolePerm.findAll().each {
                        perms << it.name
                    }
                } else {
                    u.roles.each { r ->
                        r.role.perms.each { p ->
                            perms << p.perm.name
                        }
                    }
                }
                // Duplicates are harmless: two roles that both grant the same permission name
                // leave a single entry in the permission set.
                authz.addStringPermissions(perms)

            }
        }catch(Exception e) {
            // On failure the error is only logged, and whatever roles were already added are still
            // returned.
            logger.warn('获取权限失败!原因: {}',e.getMessage())
        }
        return authz
    }

    private SUser convert(AdminInfo admin) {
        return new SUser(id: admin.id, name: admin.name, nickname: admin.nickname, realname: admin.realname)
    }
}
