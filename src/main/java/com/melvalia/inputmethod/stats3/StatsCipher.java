package com.melvalia.inputmethod.stats3;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a statistics payload for upload: AES (ECB, PKCS5 padding) with the key's UTF-8 bytes
 * (16 bytes for AES-128), then Base64 without line breaks.
 */
public class StatsCipher {

    private StatsCipher() {
    }

    public static String encrypt(String content, String key) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
