/*
 * JUnit 4 tests for SmUtils: SM2 key rebuilding, encryption in each ciphertext layout and
 * signatures, the SM3 digest of a fixed input, and SM4 in CBC and ECB. The SM2 tests each generate
 * a fresh key pair, so results never depend on a stored key. Error cases reuse the assertMessage
 * and assertCause helpers of CommonCryptoUtilsTest, expecting a CattleException with an exact
 * message or a given cause.
 */
package org.ralmemex.security.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.ralmemex.security.crypto.CommonCryptoUtilsTest.assertCause;
import static org.ralmemex.security.crypto.CommonCryptoUtilsTest.assertMessage;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.ralmemex.security.crypto.constant.PaddingType;

/**
 * 国密工具测试
 */
public class SmUtilsTest {

    /**
     * UTF-8 gives 11 bytes (two 3-byte characters, a space and four letters), short of one 16-byte
     * SM4 block, so padding is exercised.
     */
    private static final byte[] DATA = "国密 data".getBytes(StandardCharsets.UTF_8);

    @Test
    public void sm2KeysAreRebuiltFromTheirEncodedBytes() {
        KeyPair keyPair = SmUtils.generateSm2CryptoKey();
        // Keys rebuilt from their encoded bytes must equal the generated ones; public keys go
        // through the public decoder and private keys through the private one.
        assertEquals(keyPair.getPublic(), SmUtils.getSm2PublicKey(keyPair.getPublic().getEncoded()));
        assertEquals(keyPair.getPrivate(), SmUtils.getSm2PrivateKey(keyPair.getPrivate().getEncoded()));
    }

    @Test
    public void sm2EncryptionRoundTripsInEachOrderButNotAcross() {
        KeyPair keyPair = SmUtils.generateSm2CryptoKey();
        // Covers every layout the BouncyCastle enum defines; encryption and decryption are given
        // the same mode.
        for (SM2Engine.Mode mode : SM2Engine.Mode.values()) {
            byte[] encrypted = SmUtils.sm2Encrypt(DATA, mode, keyPair.getPublic());
            assertArrayEquals(DATA, SmUtils.sm2Decrypt(encrypted, mode, keyPair.getPrivate()));
        }
        byte[] c1c2c3 = SmUtils.sm2Encrypt(DATA, SM2Engine.Mode.C1C2C3, keyPair.getPublic());
        // A C1C2C3 ciphertext read as C1C3C2 must be rejected, with BouncyCastle's
        // InvalidCipherTextException as the wrapped cause rather than returning wrong plaintext.
        assertCause(InvalidCipherTextException.class,
                () -> SmUtils.sm2Decrypt(c1c2c3, SM2Engine.Mode.C1C3C2, keyPair.getPrivate()));
    }

    @Test
    public void sm2SignatureVerifiesOnlyTheSignedData() {
        KeyPair keyPair = SmUtils.generateSm2CryptoKey();
        byte[] sign = SmUtils.sm2Sign(DATA, keyPair.getPrivate());
        assertTrue(SmUtils.sm2Verify(DATA, keyPair.getPublic(), sign));
        // A signature over other data yields false instead of throwing.
        assertFalse(SmUtils.sm2Verify("其他数据".getBytes(StandardCharsets.UTF_8), keyPair.getPublic(), sign));
    }

    @Test
    public void sm3GivesTheStandardVector() {
        // Expected lowercase hex of the SM3 digest of the three ASCII bytes of abc.
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                Hex.toHexString(SmUtils.sm3("abc".getBytes(StandardCharsets.US_ASCII))));
    }

    @Test
    public void sm4CbcRoundTripsWithAFreshKeyAndIv() {
        byte[] key = SmUtils.generateSm4CryptoKey();
        byte[] iv = SmUtils.generateSm4Iv(PaddingType.PKCS5Padding);
        // SM4 uses 128-bit keys and a 16-byte block, so key and IV are both 16 bytes.
        assertEquals(16, key.length);
        assertEquals(16, iv.length);
        byte[] encrypted = SmUtils.sm4EncryptCbc(DATA, key, iv, PaddingType.PKCS5Padding);
        assertArrayEquals(DATA, SmUtils.sm4DecryptCbc(encrypted, key, iv, PaddingType.PKCS5Padding));
    }

    @Test
    public void sm4EcbRoundTrips() {
        byte[] key = SmUtils.generateSm4CryptoKey();
        // ECB takes no IV; PKCS7Padding is accepted here as well.
        byte[] encrypted = SmUtils.sm4EncryptEcb(DATA, key, PaddingType.PKCS7Padding);
        assertArrayEquals(DATA, SmUtils.sm4DecryptEcb(encrypted, key, PaddingType.PKCS7Padding));
    }

    @Test
    public void missingArgumentIsRefusedWithItsMessage() {
        KeyPair keyPair = SmUtils.generateSm2CryptoKey();
        assertMessage("公有密钥为空", () -> SmUtils.sm2Encrypt(DATA, SM2Engine.Mode.C1C3C2, null));
        // A null signature is refused with a message instead of returning false.
        assertMessage("签名为空", () -> SmUtils.sm2Verify(DATA, keyPair.getPublic(), null));
        // CBC requires an IV; the key array only needs to be present.
        assertMessage("IV初始向量为空", () -> SmUtils.sm4EncryptCbc(DATA, new byte[16], null, PaddingType.PKCS5Padding));
    }
}
