package org.ralmemex.security.ssl.constant;

/**
 * ssl的keystore存储类型
 *
 */
public enum SslKeyStoreType {
    /**
     * PKCS12格式
     */
    PKCS12;
}
