/*
 * Stands in for the encrypting side of the native cryptolib scheme (src/main/jni/cryptolib.c), which
 * the backend and the clouds do and which can't be had here; used by their test replacements to
 * produce what the app decrypts.
 * <ul>
 * <li>Key and secret (login reply, decrypted by RijndaelCrypt.decryptKeyString with the security
 * answer): AES-256-CBC, PKCS#7 padding, AES key = SHA-256 of the ASCII of the 40-char lower-case
 * SHA-1 hex of the answer; result = Base64(random 16-byte IV || ciphertext).</li>
 * <li>File data (decryptData / decryptFile): AES-256-CBC, PKCS#7 padding,
 * AES key = SHA-256(dK || dS), IV = first 16 bytes of SHA-256(dS), where dK/dS are the bytes
 * of the hex between "beginkey--" and "--endkey"; no header.</li>
 * </ul>
 */
package com.telbevex.cloudz.stubs;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptolibCipher {

    /**
     * Encrypts a "beginkey--&lt;hex&gt;--endkey" string for the given answer and returns it as
     * standard Base64 without line breaks.
     */
    public static String encryptKey(String password, String plainKeyString) {
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8));
            byte[] hexAscii = toHex(sha1).getBytes(StandardCharsets.US_ASCII);
            byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(hexAscii);
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] encrypted = cbcEncrypt(aesKey, iv, plainKeyString.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encrypts file content with the hex key and secret (without the markers).
     */
    public static byte[] encryptData(byte[] plain, String keyHex, String secretHex) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(fromHex(keyHex));
            byte[] aesKey = sha256.digest(fromHex(secretHex));
            byte[] iv = Arrays.copyOf(sha256.digest(fromHex(secretHex)), 16);
            return cbcEncrypt(aesKey, iv, plain);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] cbcEncrypt(byte[] key, byte[] iv, byte[] plain) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(plain);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
