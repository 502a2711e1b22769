package org.ralmemex.security.ssl;

/**
 * ssl 证书格式
 */
public enum SslKeyStoreType {
    /**
     * Java permits the trailing comma, so appending another constant changes one line.
     */
    PKCS12,
}
