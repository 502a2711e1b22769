/*
 * Generates symmetric keys and runs one-shot block encryption and decryption through JCE for the
 * algorithm named by a CommonCryptoType. Each encrypt or decrypt method rejects null arguments
 * with a CattleException, builds a fresh Cipher from the string "type/mode/padding" in getCipher,
 * initializes it with the key (and for CBC an IV carried in AlgorithmParameters), then calls
 * doFinal once over the whole input. No state is kept between calls: every Cipher, KeyGenerator
 * and SecureRandom is created inside the call that uses it. Checked JCE exceptions are rethrown
 * through ExceptionWrapUtils.wrap, and CBC decryption needs the same IV that encryption used.
 */
package org.ralmemex.security.crypto;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.ralmemex.exception.CattleException;
import org.ralmemex.exception.ExceptionWrapUtils;
import org.ralmemex.security.crypto.constant.CommonCryptoType;
import org.ralmemex.security.crypto.constant.PaddingType;

/**
 * 通用加解密工具
 * <p>
 * 包括 AES、DES、DESede 加解密，支持ECB模式和CBC模式，AES使用PKCS7Padding填充时由BouncyCastle提供实现<br/>
 * 包括 AES、DES、DESede、HmacSha512 的密钥生成 <br/>
 */
public final class CommonCryptoUtils {

    /**
     * 密钥长度 40位
     */
    private static final int KEY_SIZE_40 = 40;

    /**
     * 密钥长度 56位
     */
    private static final int KEY_SIZE_56 = 56;

    /**
     * 密钥长度 112位
     */
    private static final int KEY_SIZE_112 = 112;

    /**
     * 密钥长度 128位
     */
    private static final int KEY_SIZE_128 = 128;

    /**
     * 密钥长度 168位
     */
    private static final int KEY_SIZE_168 = 168;

    /**
     * 密钥长度 192位
     */
    private static final int KEY_SIZE_192 = 192;

    /**
     * 密钥长度 256位
     */
    private static final int KEY_SIZE_256 = 256;

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private CommonCryptoUtils() {
    }

    /**
     * 生成密钥
     *
     * @param cryptoType 加密类型
     * @param keySize    密钥长度，单位为位
     * @return 密钥
     */
    public static byte[] generateCryptoKey(CommonCryptoType cryptoType, int keySize) {
        // Raw key bytes for storage or transport; for AES with keySize 256 the encoded key is 32
        // bytes. getSecretKey turns such bytes back into a key.
        SecretKey secretKey = generateSecretKey(cryptoType, keySize);
        return secretKey.getEncoded();
    }

    /**
     * Size rules are checked here, before the KeyGenerator is asked, so an unsupported size fails
     * with a CattleException that lists the allowed sizes. A type outside the four branches only
     * has to pass the positive-size check. The generator is looked up by cryptoType.toString(), so
     * that string must be a JCE algorithm name.
     */
    public static SecretKey generateSecretKey(CommonCryptoType cryptoType, int keySize) {
        if (cryptoType == null) {
            throw new CattleException("加密类型为空");
        }

        // Applies to every type, including any type that has no size branch below.
        if (keySize <= 0) {
            throw new CattleException("密钥长度必须大于零");
        }

        if (cryptoType == CommonCryptoType.AES) {
            if (keySize != KEY_SIZE_128 && keySize != KEY_SIZE_192 && keySize != KEY_SIZE_256) {
                throw new CattleException("密钥长度只能为" + KEY_SIZE_128 + "位或" + KEY_SIZE_192 + "位或" + KEY_SIZE_256 + "位");
            }
        } else if (cryptoType == CommonCryptoType.DES) {
            if (keySize != KEY_SIZE_56) {
                throw new CattleException("密钥长度只能为" + KEY_SIZE_56 + "位");
            }
        } else if (cryptoType == CommonCryptoType.DESede) {
            if (keySize != KEY_SIZE_112 && keySize != KEY_SIZE_168) {
                throw new CattleException("密钥长度只能为" + KEY_SIZE_112 + "位或" + KEY_SIZE_168 + "位");
            }
        } else if (cryptoType == CommonCryptoType.HmacSha512) {
            // HmacSha512 has only a lower bound here: 40 passes, 39 is rejected, and larger sizes
            // are left to the provider.
            if (keySize < KEY_SIZE_40) {
                throw new CattleException("密钥长度必须至少" + KEY_SIZE_40 + "位");
            }
        }

        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(cryptoType.toString());
            keyGenerator.init(keySize, new SecureRandom());
            return keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    public static SecretKey getSecretKey(CommonCryptoType cryptoType, byte[] key) {
        // The bytes are wrapped without a length check. A key of the wrong length is only rejected
        // later, when the cipher is initialized, and comes back as a wrapped InvalidKeyException.
        return new SecretKeySpec(key, cryptoType.toString());
    }

    /**
     * 生成CBC模式的IV初始向量
     *
     * @param cryptoType  加密类型
     * @param paddingType 填充类型
     * @return IV初始向量
     */
    public static byte[] generateIv(CommonCryptoType cryptoType, PaddingType paddingType) {
        // The CBC cipher is built only to read its block size and is never initialized, so the IV
        // length always matches the algorithm: 16 bytes for AES and 8 for DES or DESede.
        Cipher cipher = getCipher(cryptoType, "CBC", paddingType);

        byte[] iv = new byte[cipher.getBlockSize()];
        new SecureRandom().nextBytes(iv);
        return iv;
    }

    /**
     * CBC模式加密
     *
     * @param cryptoType  加密类型
     * @param data        需加密的数据
     * @param key         密钥
     * @param iv          IV初始向量
     * @param paddingType 填充类型
     * @return 加密后的数据
     */
    public static byte[] encryptCbc(CommonCryptoType cryptoType, byte[] data,
                                    byte[] key, byte[] iv, PaddingType paddingType) {

        // The checks run in a fixed order, so when several arguments are null the message names
        // the first one.
        if (cryptoType == null) {
            throw new CattleException("加密类型为空");
        }

        if (data == null) {
            throw new CattleException("数据为空");
        }

        if (key == null) {
            throw new CattleException("密钥为空");
        }

        if (iv == null) {
            throw new CattleException("IV初始向量为空");
        }

        if (paddingType == null) {
            throw new CattleException("填充类型为空");
        }

        try {
            // A new Cipher per call keeps calls independent; init must come before doFinal or the
            // cipher is unusable.
            Cipher cipher = getCipher(cryptoType, "CBC", paddingType);
            initCbcCipher(cipher, cryptoType, key, iv, Cipher.ENCRYPT_MODE);
            // The whole input is processed in one doFinal. With a padding that fills to a full
            // block, 20 bytes of AES input becomes 32 bytes of output. Without padding, the input
            // length must be a multiple of the block size, or the IllegalBlockSizeException is
            // wrapped.
            return cipher.doFinal(data);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    /**
     * CBC模式解密
     *
     * @param cryptoType  加密类型
     * @param encryptData 加密后的数据
     * @param key         密钥
     * @param iv          IV初始向量
     * @param paddingType 填充类型
     * @return 原始数据
     */
    public static byte[] decryptCbc(CommonCryptoType cryptoType, byte[] encryptData,
                                    byte[] key, byte[] iv, PaddingType paddingType) {
        if (cryptoType == null) {
            throw new CattleException("加密类型为空");
        }

        if (encryptData == null) {
            throw new CattleException("加密后的数据为空");
        }

        if (key == null) {
            throw new CattleException("密钥为空");
        }

        if (iv == null) {
            throw new CattleException("IV初始向量为空");
        }

        if (paddingType == null) {
            throw new CattleException("填充类型为空");
        }

        try {
            Cipher cipher = getCipher(cryptoType, "CBC", paddingType);
            initCbcCipher(cipher, cryptoType, key, iv, Cipher.DECRYPT_MODE);
            // A wrong key or IV usually surfaces as a BadPaddingException on padded data, which is
            // wrapped. In CBC a wrong IV alone garbles only the first block.
            return cipher.doFinal(encryptData);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    /**
     * ECB模式加密
     *
     * @param cryptoType  加密类型
     * @param data        需加密的数据
     * @param key         密钥
     * @param paddingType 填充类型
     * @return 加密后的数据
     */
    public static byte[] encryptEcb(CommonCryptoType cryptoType, byte[] data,
                                    byte[] key, PaddingType paddingType) {
        if (cryptoType == null) {
            throw new CattleException("加密类型为空");
        }

        if (data == null) {
            throw new CattleException("数据为空");
        }

        if (key == null) {
            throw new CattleException("密钥为空");
        }

        if (paddingType == null) {
            throw new CattleException("填充类型为空");
        }

        try {
            // ECB takes no IV, so the key is the only input that initEcbCipher uses.
            Cipher cipher = getCipher(cryptoType, "ECB", paddingType);
            initEcbCipher(cipher, cryptoType, key, Cipher.ENCRYPT_MODE);
            return cipher.doFinal(data);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    /**
     * ECB模式解密
     *
     * @param cryptoType  加密类型
     * @param encryptData 加密后的数据
     * @param key         密钥
     * @param paddingType 填充类型
     * @return 原始数据
     */
    public static byte[] decryptEcb(CommonCryptoType cryptoType, byte[] encryptData,
                                    byte[] key, PaddingType paddingType) {
        if (cryptoType == null) {
            throw new CattleException("加密类型为空");
        }

        if (encryptData == null) {
            throw new CattleException("加密后的数据为空");
        }

        if (key == null) {
            throw new CattleException("密钥为空");
        }

        if (paddingType == null) {
            throw new CattleException("填充类型为空");
        }

        try {
            Cipher cipher = getCipher(cryptoType, "ECB", paddingType);
            initEcbCipher(cipher, cryptoType, key, Cipher.DECRYPT_MODE);
            return cipher.doFinal(encryptData);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    /**
     * Builds the transformation from the three parts; for example, AES, CBC and PKCS7Padding give
     * "AES/CBC/PKCS7Padding". Only the AES plus PKCS7Padding pair is handed a new
     * BouncyCastleProvider instance directly, without registering it globally. Every other
     * combination is resolved by the installed providers.
     */
    private static Cipher getCipher(CommonCryptoType cryptoType, String cryptoMode, PaddingType paddingType) {
        Cipher cipher;
        try {
            String transformation = cryptoType.toString() + "/" + cryptoMode + "/" + paddingType.toString();
            if (cryptoType == CommonCryptoType.AES && paddingType == PaddingType.PKCS7Padding) {
                cipher = Cipher.getInstance(transformation, new BouncyCastleProvider());
            } else {
                cipher = Cipher.getInstance(transformation);
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
        return cipher;
    }

    /**
     * ECB needs no algorithm parameters, only the key built by getSecretKey.
     */
    private static void initEcbCipher(Cipher cipher, CommonCryptoType cryptoType, byte[] key, int opmode) {
        try {
            cipher.init(opmode, getSecretKey(cryptoType, key));
        } catch (InvalidKeyException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    private static void initCbcCipher(Cipher cipher, CommonCryptoType cryptoType, byte[] key, byte[] iv, int opmode) {
        try {
            // The parameters object comes from the installed providers under the algorithm's own
            // name. The IV must be exactly one block long, or it is rejected here or in
            // cipher.init, and the error is rethrown wrapped.
            AlgorithmParameters algorithmParameters = AlgorithmParameters.getInstance(cryptoType.toString());
            algorithmParameters.init(new IvParameterSpec(iv));
            cipher.init(opmode, getSecretKey(cryptoType, key), algorithmParameters);
        } catch (NoSuchAlgorithmException | InvalidParameterSpecException | InvalidKeyException
                | InvalidAlgorithmParameterException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

}
