/*
 * Runnable demo that protects one text with each utility and prints the results: an SM3 digest, an
 * AES-256-CBC and an SM4-CBC round trip, SM2 encryption and decryption, and an SM2 signature
 * check. Keys, IVs and the SM2 key pair are generated fresh on every run and held only in local
 * variables, so the printed ciphertext hex changes between runs while the SM3 line does not.
 */
package org.ralmemex.security.example;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.util.encoders.Hex;
import org.ralmemex.security.crypto.CommonCryptoUtils;
import org.ralmemex.security.crypto.SmUtils;
import org.ralmemex.security.crypto.constant.CommonCryptoType;
import org.ralmemex.security.crypto.constant.PaddingType;

/**
 * 调用示例：对参数中的文本做 SM3、AES-CBC、SM4-CBC、SM2 加解密和签名
 */
public final class SecurityExample {

    private SecurityExample() {
    }

    /**
     * 示例入口
     *
     * @param args 第一个参数为需保护的文本
     */
    public static void main(String[] args) {
        // Falls back to hello when no argument is given; only the first argument is used.
        String text = args.length > 0 ? args[0] : "hello";
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // The digest depends only on the text, so this line is the same on every run.
        System.out.println("SM3: " + Hex.toHexString(SmUtils.sm3(data)));

        byte[] aesKey = CommonCryptoUtils.generateCryptoKey(CommonCryptoType.AES, 256);
        // IV length follows the cipher type, 16 bytes for AES; the same IV must be passed to
        // decryption.
        byte[] aesIv = CommonCryptoUtils.generateIv(CommonCryptoType.AES, PaddingType.PKCS5Padding);
        byte[] aes = CommonCryptoUtils.encryptCbc(CommonCryptoType.AES, data, aesKey, aesIv, PaddingType.PKCS5Padding);
        // Prints the ciphertext hex, then the decrypted text, which should equal the input.
        System.out.println("AES-CBC: " + Hex.toHexString(aes) + " -> " + new String(CommonCryptoUtils.decryptCbc(
                CommonCryptoType.AES, aes, aesKey, aesIv, PaddingType.PKCS5Padding), StandardCharsets.UTF_8));

        byte[] sm4Key = SmUtils.generateSm4CryptoKey();
        byte[] sm4Iv = SmUtils.generateSm4Iv(PaddingType.PKCS5Padding);
        byte[] sm4 = SmUtils.sm4EncryptCbc(data, sm4Key, sm4Iv, PaddingType.PKCS5Padding);
        System.out.println("SM4-CBC: " + Hex.toHexString(sm4) + " -> " + new String(SmUtils.sm4DecryptCbc(
                sm4, sm4Key, sm4Iv, PaddingType.PKCS5Padding), StandardCharsets.UTF_8));

        KeyPair keyPair = SmUtils.generateSm2CryptoKey();
        // C1C3C2 is used for both calls; decrypting with the other mode would fail.
        byte[] sm2 = SmUtils.sm2Encrypt(data, SM2Engine.Mode.C1C3C2, keyPair.getPublic());
        System.out.println("SM2: " + new String(SmUtils.sm2Decrypt(sm2, SM2Engine.Mode.C1C3C2,
                keyPair.getPrivate()), StandardCharsets.UTF_8));
        byte[] sign = SmUtils.sm2Sign(data, keyPair.getPrivate());
        // Verification uses the public half of the same pair over the same data, so this prints
        // true.
        System.out.println("SM2 signature verified: " + SmUtils.sm2Verify(data, keyPair.getPublic(), sign));
    }
}
