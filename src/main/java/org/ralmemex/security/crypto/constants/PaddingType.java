/*
 * Enumerates two block-cipher padding schemes, each constant named by its PKCS padding identifier.
 */
package org.ralmemex.security.crypto.constants;

/**
 * 加密填充
 */
public enum PaddingType{
    PKCS5Padding,
    PKCS7Padding
}
