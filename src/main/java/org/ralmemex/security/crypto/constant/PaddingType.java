package org.ralmemex.security.crypto.constant;

/**
 * 填充数据规则 - 字节编码数据
 *
 */
public enum PaddingType {

    /**
     * PKCS5Padding填充方式
     */
    PKCS5Padding,

    /**
     * PKCS7Padding填充方式
     */
    PKCS7Padding
    ;
}
