/*
 * Replaces Shiro's remember-me cookie payload with a Jackson JSON map of the user id plus that id
 * encrypted by AESUtils under a key cut from the stored admin pwd. rememberIdentity builds the map
 * at login and passes it to the inherited cookie writer. getRememberedPrincipals later parses it,
 * reloads the admin only if available, recomputes the ciphertext and restores an SUser only on a
 * match.
 */
package com.cyremex.golddata.security

import com.fasterxml.jackson.databind.ObjectMapper
import com.cyremex.golddata.SUser
import com.cyremex.golddata.model.AdminInfo
import com.cyremex.golddata.utils.AESUtils
import com.cyremex.golddata.vo.CommonStatusVO

import org.apache.shiro.subject.PrincipalCollection
import org.apache.shiro.subject.SimplePrincipalCollection
import org.apache.shiro.subject.Subject
import org.apache.shiro.subject.SubjectContext
import org.apache.shiro.web.mgt.CookieRememberMeManager

class CustomCookieRememberMeManager extends CookieRememberMeManager {

    @Override
    protected void rememberIdentity(Subject subject, PrincipalCollection accountPrincipals) {
        SUser suser = accountPrincipals.primaryPrincipal as SUser
        Long userId = suser.id
        AdminInfo adminInfo = null
        AdminInfo.withTransaction {
            adminInfo = AdminInfo.get(userId)
        }
        // When no admin row exists for the id, nothing is serialized or written.
        if (adminInfo) {
            // A pwd shorter than 16 characters throws StringIndexOutOfBoundsException here.
            String key = adminInfo?.pwd?.substring(16)
            String text = AESUtils.encrypt(key, userId + '')
            // 序列化 使用 jackson
            byte[] bytes = new ObjectMapper().writeValueAsBytes([id: userId, text: text])
            rememberSerializedIdentity(subject, bytes)
        }

    }


    @Override
    protected void rememberSerializedIdentity(Subject subject, byte[] serialized) {
        // Delegates unchanged to the superclass, which stores the bytes in the remember-me cookie.
        super.rememberSerializedIdentity(subject, serialized)
    }

    @Override
    public PrincipalCollection getRememberedPrincipals(SubjectContext subjectContext) {
        PrincipalCollection principals = null

        try {
            byte[] bytes = getRememberedSerializedIdentity(subjectContext)
            // only read the identity when bytes exist
            if (bytes != null && bytes.length > 0) {
                Map map = new ObjectMapper().readValue(bytes, Map.class)
                if (map.id) {
                    Long userId = map.id
                    AdminInfo adminInfo = null
                    // only an available admin with the remembered id
                    AdminInfo.withTransaction {
                        adminInfo = AdminInfo.where {
                            and {
                                eq('id', userId)
                                eq('status', CommonStatusVO.AVAILBLE.value)
                            }
                        }.find()
                    }
                    if (adminInfo) {
                        String key = adminInfo.pwd.substring(16)
                        // The key comes from pwd, so after a password change an older cookie no
                        // longer matches and principals stays null.
                        if (AESUtils.encrypt(key, userId + '').equals(map.text)) {
                            SUser suser = new SUser(id: adminInfo.id, name: adminInfo.name, nickname: adminInfo.nickname, realname: adminInfo.realname)
                            principals = new SimplePrincipalCollection(suser, "ackRealm")
                        }
                    }
                }
            }

        } catch (RuntimeException re) {
            // Runtime errors from parsing, a short pwd or the lookup go to the inherited failure
            // handler, whose result is returned.
            principals = onRememberedPrincipalFailure(re, subjectContext)
        }
        return principals
    }


}
