/*
 * JUnit 4 tests for CommonCryptoUtils covering key generation and its accepted bit lengths, CBC
 * and ECB round trips for AES, DES and DESede, and the errors the utility raises. The table-driven
 * tests walk an Object[][] of cases, generating a key (and for CBC an IV) and passing the same
 * values back into decryption. Failures are checked through two helpers: assertMessage expects a
 * CattleException with an exact message, and assertCause expects a CattleException whose cause is
 * a given checked exception type. Both helpers are package-visible so SmUtilsTest reuses them.
 */
package org.ralmemex.security.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;

import org.junit.Test;
import org.ralmemex.exception.CattleException;
import org.ralmemex.security.crypto.constant.CommonCryptoType;
import org.ralmemex.security.crypto.constant.PaddingType;

/**
 * 通用加解密工具测试
 */
public class CommonCryptoUtilsTest {

    /**
     * UTF-8 gives 20 bytes here (five 3-byte characters, a space and four letters), which is not a
     * multiple of an 8- or 16-byte block, so every round trip depends on padding being added and
     * removed.
     */
    private static final byte[] DATA = "通用加解密 data".getBytes(StandardCharsets.UTF_8);

    @Test
    public void generatesKeysOfEachAcceptedLengthAndRebuildsThem() {
        // Each row is {type, key size in bits}; the casts below rely on that column order.
        Object[][] accepted = {{CommonCryptoType.AES, 128}, {CommonCryptoType.AES, 192}, {CommonCryptoType.AES, 256},
                {CommonCryptoType.DES, 56}, {CommonCryptoType.DESede, 112}, {CommonCryptoType.DESede, 168},
                {CommonCryptoType.HmacSha512, 40}};
        for (Object[] row : accepted) {
            CommonCryptoType type = (CommonCryptoType) row[0];
            int keySize = (Integer) row[1];
            byte[] key = CommonCryptoUtils.generateCryptoKey(type, keySize);
            // DES 和 DESede 的密钥字节含奇偶校验位
            int expectedBytes = type == CommonCryptoType.DES ? 8 : type == CommonCryptoType.DESede ? 24 : keySize / 8;
            // Expected length is 8 bytes for DES and 24 for DESede whatever the bit size,
            // otherwise bits/8: AES 192 gives 24 and HmacSha512 40 gives 5. The type/size label
            // names the failing row.
            assertEquals(type + "/" + keySize, expectedBytes, key.length);
            // Rebuilding a SecretKey from the raw bytes must give back the same encoding, so
            // generated keys can be kept as bytes and restored.
            assertArrayEquals(key, CommonCryptoUtils.getSecretKey(type, key).getEncoded());
        }
    }

    @Test
    public void refusesOtherKeyLengthsAndNoType() {
        // Sizes outside each type's accepted set must be refused with a type-specific message,
        // even 64 for AES, which is a whole number of bytes.
        assertRefused("密钥长度只能为128位或192位或256位", CommonCryptoType.AES, 64);
        assertRefused("密钥长度只能为56位", CommonCryptoType.DES, 64);
        assertRefused("密钥长度只能为112位或168位", CommonCryptoType.DESede, 192);
        assertRefused("密钥长度必须至少40位", CommonCryptoType.HmacSha512, 32);
        // Zero gets its own message rather than the AES list message.
        assertRefused("密钥长度必须大于零", CommonCryptoType.AES, 0);
        // A null type is refused with a size AES would accept, so only the missing type can
        // explain the error.
        assertRefused("加密类型为空", null, 128);
    }

    @Test
    public void cbcRoundTripsWithIvOfBlockSize() {
        // Rows are {type, key bits, padding, expected IV bytes}: 16 for AES and 8 for DES and
        // DESede, matching each cipher's block size.
        Object[][] cases = {{CommonCryptoType.AES, 128, PaddingType.PKCS5Padding, 16},
                {CommonCryptoType.AES, 256, PaddingType.PKCS7Padding, 16},
                {CommonCryptoType.DES, 56, PaddingType.PKCS5Padding, 8},
                {CommonCryptoType.DESede, 168, PaddingType.PKCS5Padding, 8}};
        for (Object[] row : cases) {
            CommonCryptoType type = (CommonCryptoType) row[0];
            PaddingType padding = (PaddingType) row[2];
            byte[] key = CommonCryptoUtils.generateCryptoKey(type, (Integer) row[1]);
            byte[] iv = CommonCryptoUtils.generateIv(type, padding);
            // row[3] is a boxed Integer, so assertEquals(Object, Object) compares it with the
            // autoboxed IV length.
            assertEquals(row[3], iv.length);
            byte[] encrypted = CommonCryptoUtils.encryptCbc(type, DATA, key, iv, padding);
            // Decryption reuses the same key, IV and padding; a mismatch in any of them would
            // break the round trip.
            assertArrayEquals(DATA, CommonCryptoUtils.decryptCbc(type, encrypted, key, iv, padding));
        }
    }

    @Test
    public void ecbRoundTrips() {
        // ECB takes no IV, so rows carry only type, key bits and padding; with the CBC table these
        // add 192-bit AES and 112-bit DESede.
        Object[][] cases = {{CommonCryptoType.AES, 192, PaddingType.PKCS7Padding},
                {CommonCryptoType.DES, 56, PaddingType.PKCS5Padding},
                {CommonCryptoType.DESede, 112, PaddingType.PKCS5Padding}};
        for (Object[] row : cases) {
            CommonCryptoType type = (CommonCryptoType) row[0];
            PaddingType padding = (PaddingType) row[2];
            byte[] key = CommonCryptoUtils.generateCryptoKey(type, (Integer) row[1]);
            byte[] encrypted = CommonCryptoUtils.encryptEcb(type, DATA, key, padding);
            assertArrayEquals(DATA, CommonCryptoUtils.decryptEcb(type, encrypted, key, padding));
        }
    }

    @Test
    public void missingArgumentIsRefusedWithItsMessage() {
        // Each call below has exactly one null argument, so this array only needs to be non-null;
        // it serves as key and as IV.
        byte[] key = new byte[16];
        assertMessage("密钥为空", () -> CommonCryptoUtils.encryptCbc(CommonCryptoType.AES, DATA, null, key,
                PaddingType.PKCS5Padding));
        assertMessage("IV初始向量为空", () -> CommonCryptoUtils.decryptCbc(CommonCryptoType.AES, DATA, key, null,
                PaddingType.PKCS5Padding));
        // A null ciphertext on decryption is refused with its own message.
        assertMessage("加密后的数据为空", () -> CommonCryptoUtils.decryptEcb(CommonCryptoType.AES, null, key,
                PaddingType.PKCS5Padding));
        assertMessage("填充类型为空", () -> CommonCryptoUtils.encryptEcb(CommonCryptoType.AES, DATA, key, null));
    }

    @Test
    public void checkedExceptionsAreWrappedWithTheirCause() {
        // Fixed 16-byte ASCII keys make this an AES-128 case that does not depend on key
        // generation.
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] wrongKey = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
        byte[] iv = new byte[16];
        byte[] encrypted = CommonCryptoUtils.encryptCbc(CommonCryptoType.AES, DATA, key, iv, PaddingType.PKCS5Padding);
        // Decrypting with the other key is expected to fail while unpadding; the checked
        // BadPaddingException must come back as the cause of a CattleException, not be thrown
        // directly.
        assertCause(BadPaddingException.class, () -> CommonCryptoUtils.decryptCbc(CommonCryptoType.AES, encrypted,
                wrongKey, iv, PaddingType.PKCS5Padding));
        // DES 的 PKCS7Padding 不由 BouncyCastle 提供，JDK 中没有该变换
        assertCause(NoSuchAlgorithmException.class, () -> CommonCryptoUtils.encryptEcb(CommonCryptoType.DES, DATA,
                new byte[8], PaddingType.PKCS7Padding));
    }

    private static void assertRefused(String message, CommonCryptoType type, int keySize) {
        assertMessage(message, () -> CommonCryptoUtils.generateCryptoKey(type, keySize));
    }

    /**
     * Package-private so SmUtilsTest can import it statically. fail throws an AssertionError,
     * which this catch does not take, so a call that returns normally fails the test; any other
     * exception also propagates.
     */
    static void assertMessage(String message, Runnable call) {
        try {
            call.run();
            fail("应抛出 CattleException: " + message);
        } catch (CattleException e) {
            // Compares the whole message, not a substring.
            assertEquals(message, e.getMessage());
        }
    }

    /**
     * Only the direct cause is inspected; the assertion message prints it, or null when there is
     * none.
     */
    static void assertCause(Class<? extends Exception> cause, Runnable call) {
        try {
            call.run();
            fail("应抛出 CattleException");
        } catch (CattleException e) {
            assertTrue(String.valueOf(e.getCause()), cause.isInstance(e.getCause()));
        }
    }
}
