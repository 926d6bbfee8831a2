/*
 * Encrypts UTF-8 text with AES in ECB mode with PKCS5 padding and returns uppercase hex, and turns
 * such hex back into text. Both directions build a fresh Cipher from the key's UTF-8 bytes, so no
 * cipher state is shared between calls.
 */
package com.ez.baselib.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 with a 16-character key, text in and hex text out. Deterministic (ECB), since SPUtils
 * finds an entry only by encrypting its id again.
 */
public class AESCipher {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String parseByte2HexStr(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        for (byte b : buf) {
            // Masking gives 0..255, so a byte of -1 prints as "FF"; two digits per byte make the
            // string exactly twice the byte count.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String encrypt(String key, String plain) throws Exception {
        return parseByte2HexStr(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String key, String cipherText) throws Exception {
        // A 5-byte plaintext pads to one 16-byte block, which is 32 hex characters, so this array
        // gets 16 bytes; an odd trailing character is dropped.
        byte[] data = new byte[cipherText.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(cipherText.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The byte count sets the AES key size: 16 bytes give AES-128, and a length other than 16,
        // 24 or 32 makes init throw.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
