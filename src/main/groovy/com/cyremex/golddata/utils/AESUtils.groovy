/*
 * AES encryption (ECB, PKCS5 padding) with a key derived from a text; the result is Base64.
 */
package com.cyremex.golddata.utils

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import java.security.MessageDigest

class AESUtils {

    static String encrypt(String key, String text) {
        byte[] k = Arrays.copyOf(MessageDigest.getInstance('MD5').digest(key.getBytes('UTF-8')), 16)
        Cipher cipher = Cipher.getInstance('AES/ECB/PKCS5Padding')
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 'AES'))
        cipher.doFinal(text.getBytes('UTF-8')).encodeBase64().toString()
    }
}
