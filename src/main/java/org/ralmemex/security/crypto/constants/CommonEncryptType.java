/*
 * Enumerates three symmetric block ciphers, each constant spelled like its Java cipher algorithm
 * name.
 */
package org.ralmemex.security.crypto.constants;

/**
 * 加密算法
 */
public enum CommonEncryptType {
    AES,
    DES,
    DESede
}
