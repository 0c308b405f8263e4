package com.evdevia.pvpclient.utils;

import android.util.Base64;

import com.evdevia.pvpclient.models.PvpHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts purchase data for the server with the config's purchases.sharedSecret.
 */
@EBean
public class PvpEncryptionHelper {
    @Bean
    PvpHelper pvpHelper;

    /**
     * The map's JSON in AES/CBC/PKCS5Padding, keyed by the SHA-256 of the shared secret, with a
     * random IV: Base64 (no wrap) of IV followed by the ciphertext. Returns null if it fails.
     */
    public String encrypt(HashMap object) {
        try {
            Object secret = pvpHelper.getConfig().purchases.get("sharedSecret");
            byte[] key = MessageDigest.getInstance("SHA-256").digest((secret != null ? secret.toString() : "").getBytes("UTF-8"));
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(new ObjectMapper().writeValueAsString(object).getBytes("UTF-8"));
            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean encryptPurchases() {
        return Boolean.TRUE.equals(pvpHelper.getConfig().purchases.get("encrypt"));
    }
}
