package org.ralmemex.security.crypto.constant;

/**
 * 加解密算法类型
 *
 */
public enum CommonCryptoType {

    /**
     * 加解密算法支持 AES | DES | DESEDE
     */
    AES,
    DES,
    /**
     * Mixed case matches the standard Java Cryptography name for triple DES.
     */
    DESede,
    /**
     * 消息认证码算法 HmacSHA512
     */
    HmacSha512
    ;
}
