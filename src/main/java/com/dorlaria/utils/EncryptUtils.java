/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, using one 128-bit key derived once from
 * a fixed seed in the constructor. encrypt puts a fresh random IV in front of the ciphertext and
 * Base64-encodes the whole. decrypt splits that IV back off, so decrypt expects exactly what
 * encrypt produced. Errors are swallowed and reported as an empty string.
 */
package com.dorlaria.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存密码的加解密（AES/CBC，密钥由固定口令经 SHA-256 得出，随机 IV 放在密文前）
 */
public class EncryptUtils {

    /**
     * The same charset is used in both directions, so non-ASCII text survives the round trip.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String SEED = "com.dorlaria.vplus.local.pwd";
    private static EncryptUtils instance;
    private SecretKeySpec key;

    public static synchronized EncryptUtils getInstance() {
        if (instance == null) {
            instance = new EncryptUtils();
        }
        return instance;
    }

    private EncryptUtils() {
        try {
            // SHA-256 gives 32 bytes and the first 16 become an AES-128 key. The same seed always
            // yields the same key, so stored text stays readable across runs.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(SEED.getBytes(UTF8));
            byte[] k = new byte[16];
            System.arraycopy(digest, 0, k, 0, 16);
            key = new SecretKeySpec(k, "AES");
        } catch (Exception e) {
            // A missing digest algorithm surfaces as an unchecked error from getInstance instead
            // of a half-built object.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 加密，返回 Base64 文本；空串原样返回
     */
    public String encrypt(String plain) {
        if (StringUtils.isNullOrEmpty(plain)) {
            // Null and "" come back unchanged, with no IV added.
            return plain;
        }
        try {
            byte[] iv = new byte[16];
            // A new random IV on each call means the same plain text encrypts to different output
            // every time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(plain.getBytes(UTF8));
            // Layout is IV (16 bytes) followed by ciphertext. A 5-byte input pads to 16, so the
            // total is 32 bytes and 44 Base64 characters.
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            // NO_WRAP keeps the text on one line, and decrypt decodes with the same flag.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure gives "", which decrypt also treats as nothing stored.
            return "";
        }
    }

    /**
     * 解密 encrypt 的结果；无法解密时返回空串
     */
    public String decrypt(String text) {
        if (StringUtils.isNullOrEmpty(text)) {
            // Unlike encrypt, null input gives "" here.
            return "";
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is read from the first 16 bytes. Input that is too short, tampered or made
            // with another key throws, and the catch returns "".
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
