/*
 * Provides the Chinese SM algorithms through Bouncy Castle: SM2 key pairs on the sm2p256v1 curve,
 * SM2 encryption and signatures, SM3 hashing, and SM4 block encryption in ECB or CBC mode. SM2
 * keys are created and decoded through JCA (KeyPairGenerator, KeyFactory), then converted by
 * ECUtil into Bouncy Castle parameter objects. Those objects drive SM2Engine and SM2Signer
 * directly. SM4 follows the same per-call Cipher pattern as the other symmetric helpers: check for
 * nulls, build the cipher, initialize it, then one doFinal. Every call creates its own
 * BouncyCastleProvider instance and passes it explicitly, so no global provider registration is
 * needed. Checked exceptions are rethrown through ExceptionWrapUtils.wrap.
 */
package org.ralmemex.security.crypto;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.ralmemex.exception.CattleException;
import org.ralmemex.exception.ExceptionWrapUtils;
import org.ralmemex.security.crypto.constant.PaddingType;

/**
 * 国密工具
 * <p>
 * 包括 SM2加密算法，支持C1C3C2和C1C2C3 <br/>
 * 包括 SM2签名 <br/>
 * 包括 SM3 Hash算法 <br/>
 * 包括 SM4，支持ECB模式和CBC模式 <br/>
 */
public final class SmUtils {

    /**
     * SM2密钥生成时的key的算法名
     */
    private static final String SM2_KEY_ALGORITHM = "EC";

    /**
     * SM4密钥生成时的key的算法名
     */
    private static final String SM4_KEY_ALGORITHM = "SM4";

    /**
     * SM2密钥的参数规格
     */
    private static final String SM2_ALGORITHM_PARAMETER_SPEC = "sm2p256v1";

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private SmUtils() {
    }

    /**
     * 生成SM2密钥
     * <p>
     * 使用sm2p256v1算法参数规格生成256位的国密2密钥
     *
     * @return SM2的密钥对
     */
    public static KeyPair generateSm2CryptoKey() {
        try {
            // The named curve fixes the key size at 256 bits. The key algorithm is "EC", so the
            // result is an ordinary EC key pair over the SM2 curve, which ECUtil can later
            // convert.
            ECGenParameterSpec ecGenParameterSpec = new ECGenParameterSpec(SM2_ALGORITHM_PARAMETER_SPEC);
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(
                    SM2_KEY_ALGORITHM, new BouncyCastleProvider());
            // A fresh SecureRandom per call; nothing is cached between key generations.
            keyPairGenerator.initialize(ecGenParameterSpec, new SecureRandom());

            return keyPairGenerator.generateKeyPair();
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    /**
     * 通过字节数组获取SM2的公有密钥
     *
     * @param publicKey SM2密钥对中的公有密钥的getEncoded()字节数组
     * @return SM2的公有密钥
     */
    public static PublicKey getSm2PublicKey(byte[] publicKey) {
        if (publicKey == null) {
            throw new CattleException("公有密钥为空");
        }

        try {
            // Expects the X.509 SubjectPublicKeyInfo encoding that PublicKey.getEncoded() produces
            // for keys from generateSm2CryptoKey. Any other format raises InvalidKeySpecException,
            // which is wrapped.
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(SM2_KEY_ALGORITHM, new BouncyCastleProvider());
            return keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    /**
     * 通过字节数组获取SM2的私有密钥
     *
     * @param privateKey SM2密钥对中的私有密钥的getEncoded()字节数组
     * @return SM2的私有密钥
     */
    public static PrivateKey getSm2PrivateKey(byte[] privateKey) {
        if (privateKey == null) {
            throw new CattleException("私有密钥为空");
        }

        try {
            // Expects the PKCS#8 encoding that PrivateKey.getEncoded() returns. This is the
            // counterpart of getSm2PublicKey for the private half.
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(privateKey);
            KeyFactory keyFactory = KeyFactory.getInstance(SM2_KEY_ALGORITHM, new BouncyCastleProvider());
            return keyFactory.generatePrivate(pkcs8EncodedKeySpec);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    /**
     * 使用SM2公有密钥对数据加密
     *
     * @param data      需加密的数据
     * @param mode      SM2加密模式
     * @param publicKey 公有密钥
     * @return 加密后的数据，C1C2C3或C1C3C2顺序
     */
    public static byte[] sm2Encrypt(byte[] data, SM2Engine.Mode mode, PublicKey publicKey) {
        if (data == null) {
            throw new CattleException("数据为空");
        }

        if (publicKey == null) {
            throw new CattleException("公有密钥为空");
        }

        if (mode == null) {
            throw new CattleException("国密2模式为空");
        }

        try {
            // Converts the JCA key into Bouncy Castle EC parameters; a key that is not an EC
            // public key raises InvalidKeyException, which is wrapped.
            CipherParameters publicKeyCipherParameters = ECUtil.generatePublicKeyParameter(publicKey);
            // The single-argument ParametersWithRandom supplies a default SecureRandom. Encryption
            // needs it for the ephemeral point C1, so encrypting the same data twice gives
            // different ciphertexts.
            ParametersWithRandom parametersWithRandom = new ParametersWithRandom(publicKeyCipherParameters);

            // The mode sets whether the output is ordered C1C2C3 or C1C3C2. sm2Decrypt must be
            // called with the same mode, or decryption fails.
            SM2Engine sm2Engine = new SM2Engine(mode);
            sm2Engine.init(true, parametersWithRandom);
            // Output is C1 + C2 + C3. C1 is the uncompressed curve point (65 bytes), C2 is as long
            // as the data, and C3 is the 32-byte SM3 hash. So 10 bytes of data become 65 + 10 + 32
            // = 107 bytes.
            return sm2Engine.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException | InvalidKeyException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    /**
     * 使用SM2私有密钥和对应的SM2加密模式进行数据解密
     *
     * @param encryptData 需要解密的数据，C1C2C3或C1C3C2顺序
     * @param mode        SM2加密模式
     * @param privateKey  私有密钥
     * @return 原始数据
     */
    public static byte[] sm2Decrypt(byte[] encryptData, SM2Engine.Mode mode, PrivateKey privateKey) {
        if (encryptData == null) {
            throw new CattleException("加密后的数据为空");
        }

        if (privateKey == null) {
            throw new CattleException("私有密钥为空");
        }

        if (mode == null) {
            throw new CattleException("SM2模式为空");
        }

        try {
            CipherParameters privateKeyCipherParameters = ECUtil.generatePrivateKeyParameter(privateKey);
            SM2Engine sm2Engine = new SM2Engine(mode);
            // Decryption takes no random source. A wrong key, a mismatched mode or altered bytes
            // raise InvalidCipherTextException, which is wrapped.
            sm2Engine.init(false, privateKeyCipherParameters);
            return sm2Engine.processBlock(encryptData, 0, encryptData.length);
        } catch (InvalidCipherTextException | InvalidKeyException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    /**
     * SM2签名算法
     *
     * @param data       需签名的数据
     * @param privateKey 私有密钥
     * @return 签名
     */
    public static byte[] sm2Sign(byte[] data, PrivateKey privateKey) {
        if (data == null) {
            throw new CattleException("需签名的数据为空");
        }

        if (privateKey == null) {
            throw new CattleException("私有密钥为空");
        }

        try {
            // The signer uses its built-in defaults for digest and user ID; sm2Verify constructs
            // the same default signer, so the two methods agree. Signatures checked by other code
            // must use the same defaults.
            SM2Signer sm2Signer = new SM2Signer();
            CipherParameters privateKeyCipherParameters = ECUtil.generatePrivateKeyParameter(privateKey);
            // Randomness feeds the per-signature nonce, so signing the same data twice yields
            // different signatures, and both still verify.
            ParametersWithRandom parametersWithRandom = new ParametersWithRandom(privateKeyCipherParameters);
            sm2Signer.init(true, parametersWithRandom);
            // The whole message is fed before generateSignature; the signer hashes it together
            // with the key-derived prefix.
            sm2Signer.update(data, 0, data.length);
            return sm2Signer.generateSignature();
        } catch (CryptoException | InvalidKeyException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    /**
     * SM2验证签名
     *
     * @param data      原始数据
     * @param publicKey 公有密钥
     * @param sign      待验证的签名
     * @return true = 验证成功, 否则 false
     */
    public static boolean sm2Verify(byte[] data, PublicKey publicKey, byte[] sign) {
        if (data == null) {
            throw new CattleException("数据为空");
        }

        if (publicKey == null) {
            throw new CattleException("公有密钥为空");
        }

        if (sign == null) {
            throw new CattleException("签名为空");
        }

        try {
            SM2Signer sm2Signer = new SM2Signer();
            CipherParameters publicKeyCipherParameters = ECUtil.generatePublicKeyParameter(publicKey);
            // Verification mode takes the public key directly, without a random source.
            sm2Signer.init(false, publicKeyCipherParameters);
            sm2Signer.update(data, 0, data.length);
            // A signature that does not match the data or key yields false rather than an
            // exception.
            return sm2Signer.verifySignature(sign);
        } catch (InvalidKeyException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    /**
     * SM3 Hash算法
     *
     * @param data 原始数据
     * @return Hash结果
     */
    public static byte[] sm3(byte[] data) {
        // A new digest per call, so concurrent calls share nothing. The result is always 32 bytes,
        // and an empty array gives the hash of empty input.
        SM3Digest sm3Digest = new SM3Digest();
        sm3Digest.update(data, 0, data.length);
        byte[] result = new byte[sm3Digest.getDigestSize()];
        sm3Digest.doFinal(result, 0);
        return result;
    }

    /**
     * 生成国密4密钥
     *
     * @return 国密4密钥
     */
    public static byte[] generateSm4CryptoKey() {
        try {
            // SM4 exists only in the Bouncy Castle provider here and takes only 128-bit keys, so
            // the returned key is always 16 bytes.
            KeyGenerator keyGenerator = KeyGenerator.getInstance(SM4_KEY_ALGORITHM, new BouncyCastleProvider());
            keyGenerator.init(128, new SecureRandom());
            SecretKey secretKey = keyGenerator.generateKey();
            return secretKey.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    /**
     * 生成SM4 CBC模式的IV初始向量
     *
     * @param paddingType 填充类型
     * @return IV初始向量
     */
    public static byte[] generateSm4Iv(PaddingType paddingType) {
        // The cipher is built only to read the block size and is never initialized; for SM4 this
        // gives a 16-byte IV.
        Cipher cipher = getSm4Cipher("CBC", paddingType);
        byte[] iv = new byte[cipher.getBlockSize()];
        new SecureRandom().nextBytes(iv);

        return iv;
    }

    /**
     * SM4 CBC模式加密
     *
     * @param data        需加密的数据
     * @param key         密钥
     * @param iv          IV初始向量
     * @param paddingType 填充类型
     * @return 加密后的数据
     */
    public static byte[] sm4EncryptCbc(byte[] data, byte[] key, byte[] iv, PaddingType paddingType) {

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
            // SM4 CBC uses the same order as the other block ciphers: build a new cipher,
            // initialize it with key and IV, then one doFinal over the whole input. The IV must
            // match the one used for encryption.
            Cipher cipher = getSm4Cipher("CBC", paddingType);
            initSm4CbcCipher(cipher, key, iv, Cipher.ENCRYPT_MODE);
            return cipher.doFinal(data);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    /**
     * SM4 CBC模式解密
     *
     * @param encryptData 加密后的数据
     * @param key         密钥
     * @param iv          IV初始向量
     * @param paddingType 填充类型
     * @return 原始数据
     */
    public static byte[] sm4DecryptCbc(byte[] encryptData, byte[] key, byte[] iv, PaddingType paddingType) {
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
            Cipher cipher = getSm4Cipher("CBC", paddingType);
            initSm4CbcCipher(cipher, key, iv, Cipher.DECRYPT_MODE);
            return cipher.doFinal(encryptData);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    /**
     * SM4 ECB模式加密
     *
     * @param data        待加密的数据
     * @param key         密钥
     * @param paddingType 填充类型
     * @return 加密后的数据
     */
    public static byte[] sm4EncryptEcb(byte[] data, byte[] key, PaddingType paddingType) {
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
            Cipher cipher = getSm4Cipher("ECB", paddingType);
            initSm4EcbCipher(cipher, key, Cipher.ENCRYPT_MODE);
            // ECB takes no IV, so only the key and padding need to match between encryption and
            // decryption.
            return  cipher.doFinal(data);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    /**
     * SM4 ECB模式解密
     *
     * @param encryptData 加密后的数据
     * @param key         密钥
     * @param paddingType 填充类型
     * @return 原始数据
     */
    public static byte[] sm4DecryptEcb(byte[] encryptData, byte[] key, PaddingType paddingType) {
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
            Cipher cipher = getSm4Cipher("ECB", paddingType);
            initSm4EcbCipher(cipher, key, Cipher.DECRYPT_MODE);
            return  cipher.doFinal(encryptData);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    /**
     * Every SM4 transformation, for example "SM4/CBC/PKCS7Padding", is requested from a new
     * BouncyCastleProvider instance passed directly.
     */
    private static Cipher getSm4Cipher(String cryptoMode, PaddingType paddingType) {
        Cipher cipher;
        try {
            String transformation = SM4_KEY_ALGORITHM + "/" + cryptoMode + "/" + paddingType.toString();
            cipher =  Cipher.getInstance(transformation, new BouncyCastleProvider());
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw ExceptionWrapUtils.wrap(e);
        }

        return cipher;
    }

    private static void initSm4EcbCipher(Cipher cipher, byte[] key, int opmode) {
        try {
            // The key bytes are not length-checked here; a key that is not 16 bytes is rejected
            // when the cipher is initialized, and that error is rethrown wrapped.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, SM4_KEY_ALGORITHM);
            cipher.init(opmode, secretKeySpec);
        } catch (InvalidKeyException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    private static void initSm4CbcCipher(Cipher cipher, byte [] key, byte[] iv, int opmode) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, SM4_KEY_ALGORITHM);
            AlgorithmParameters algorithmParameters =
                    AlgorithmParameters.getInstance(SM4_KEY_ALGORITHM, new BouncyCastleProvider());
            algorithmParameters.init(new IvParameterSpec(iv));
            cipher.init(opmode, secretKeySpec, algorithmParameters);
        } catch (NoSuchAlgorithmException | InvalidParameterSpecException | InvalidKeyException
                | InvalidAlgorithmParameterException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

}
