/*
 * Converts RSA keys between Base64 text and Java key objects, makes 1024-bit key pairs, and
 * encrypts or decrypts strings with RSA/ECB/PKCS1Padding. Text is turned into bytes and cut into
 * blocks small enough for one RSA operation each. The cipher outputs are then joined and Base64
 * encoded, and decoding reverses this block by block. Most failures, from bad key text to padding
 * errors, come back as null rather than as an exception.
 */
package com.ixlavik.restaurantassistant.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.iharder.Base64;

/**
 * @description: RSA加解密算法
 */
public class RSAMallUtils {
    /**
     * 算法
     */
    public final static String KEY_ALGORITHM = "RSA";

    /**
     * A 1024-bit key gives 128-byte blocks. PKCS#1 v1.5 padding takes at least 11 bytes, which
     * leaves 117 bytes of plain text per block, and each encrypted block is 128 bytes.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;
    private static final int MAX_DECRYPT_BLOCK = 128;

    private static final String PUBLIC_KEY = "publicKey";
    private static final String PRIVATE_KEY = "privateKey";

    /**
     * Public and not final, so other code can replace it. The line breaks are part of the string.
     */
    public static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCfjdvoh3NpcMsmtFzM3iY0VxuA\n" +
            "ktBPX739nfYX3i796NmS4r6c02CnYdj72ss8B/7ts4stPAOul7DD+qvYlJEQBOpD\n" +
            "lJtMG5s2/wkUnmJmzGTa3dAv+4ri//X/fC0asavQD822f2pf5/M+nIFc5LYodNVo\n" +
            "RFGCd9No64fs/6tFRQIDAQAB";

    /**
     * The class has only static members, so instances are blocked.
     */
    private RSAMallUtils() {
    }

    public static String publicKeyToString(RSAPublicKey publicKey) {
        // getEncoded gives the X.509 form for public keys and PKCS#8 for private keys, the same
        // forms that getPublicKey and getPrivateKey read back.
        return Base64.encodeBytes(publicKey.getEncoded());
    }

    public static String privateKeyToString(RSAPrivateKey privateKey) {
        return Base64.encodeBytes(privateKey.getEncoded());
    }

    /**
     * 由Base64编码的X509字符串生成RSA公钥，失败时返回null
     *
     * @return
     */
    public static PublicKey getPublicKey(String publicKey) {
        try {
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(Base64.decode(publicKey));
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (Exception e) {
            // Any failure, including bad Base64 or a key in the wrong form, gives null, so callers
            // must check the result.
            return null;
        }
    }

    public static PrivateKey getPrivateKey(String privateKey) {
        try {
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyFactory.generatePrivate(pkcs8EncodedKeySpec);
        } catch (Exception e) {
            return null;
        }
    }



    /**
     * Generates 1024-bit keys, matching the 117/128 block sizes used by RSAEncode and RSADecode.
     */
    public static Map<String, Object> generateKeyBytes() {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
            keyPairGenerator.initialize(1024);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
            RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
            // The map holds key objects, not strings; publicKeyToString and privateKeyToString
            // turn them into text.
            Map<String, Object> keyMap = new HashMap<>(2);
            keyMap.put(PUBLIC_KEY, publicKey);
            keyMap.put(PRIVATE_KEY, privateKey);
            return keyMap;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * 公钥加密
     *
     * @param publicKey 公钥
     * @param info      待加密的信息
     * @return
     */
    public static String RSAEncode(PublicKey publicKey, String info) {
        // getBytes uses the platform default charset, and RSADecode rebuilds the string with the
        // same default, so both sides must share it.
        byte[] bytes = info.getBytes();
        try {
            int inputLen = bytes.length;
            int offLen = 0;// 偏移量
            int i = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            byte[] cache;
            // Example: 300 bytes are encrypted as blocks of 117, 117 and 66 bytes. Each block
            // gives 128 bytes, so 384 bytes are Base64 encoded.
            while (inputLen - offLen > 0) {
                if (inputLen - offLen > MAX_ENCRYPT_BLOCK)
                    cache = cipher.doFinal(bytes, offLen, MAX_ENCRYPT_BLOCK);
                else
                    cache = cipher.doFinal(bytes, offLen, inputLen - offLen);
                out.write(cache, 0, cache.length);
                i++;
                // The offset is recomputed from the block count, so every block except the last is
                // exactly MAX_ENCRYPT_BLOCK long.
                offLen = MAX_ENCRYPT_BLOCK * i;
            }
            byte[] encryptedData = out.toByteArray();
            out.close();
            return Base64.encodeBytes(encryptedData);
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException |
                BadPaddingException | IOException e) {
            return null;
        }
    }

    /**
     * 私钥解密
     *
     * @param privateKey 私钥
     * @param encode     待解密的信息
     * @return
     */
    public static String RSADecode(PrivateKey privateKey, String encode) {
        if (privateKey == null)
            return null;
        try {
            // The 384-byte example splits back into three 128-byte blocks, each decrypted on its
            // own. The input must therefore be whole 128-byte blocks made with a 1024-bit key.
            byte[] encryptedData = Base64.decode(encode);
            int inputLen = encryptedData.length;
            int offLen = 0;// 偏移量
            int i = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] cache;
            while (inputLen - offLen > 0) {
                if (inputLen - offLen > MAX_DECRYPT_BLOCK)
                    cache = cipher.doFinal(encryptedData, offLen, MAX_DECRYPT_BLOCK);
                else
                    cache = cipher.doFinal(encryptedData, offLen, inputLen - offLen);
                out.write(cache, 0, cache.length);
                i++;
                offLen = MAX_DECRYPT_BLOCK * i;
            }
            byte[] decryptedData = out.toByteArray();
            out.close();
            // Decrypted bytes are decoded with the default charset, matching the getBytes call in
            // RSAEncode.
            return new String(decryptedData);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException |
                BadPaddingException | IOException e) {
            return null;
        }
    }
}
