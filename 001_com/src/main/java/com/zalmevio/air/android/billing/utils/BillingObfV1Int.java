package com.zalmevio.air.android.billing.utils;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * v1 AES-256-GCM com IV de 12 bytes, TAG de 128 bits.
 * Produto serializado em 8 bytes big-endian.
 * Saída Base64URL sem padding.
 */
public final class BillingObfV1Int {
    /**
     * A fresh random 12-byte IV per call means the same product yields a different id each time.
     */
    private static final int IV_LEN = 12;
    private static final int GCM_TAG_BITS = 128;
    private static final SecureRandom RNG = new SecureRandom();

    private static final BigInteger MIN_LONG = BigInteger.valueOf(Long.MIN_VALUE);
    private static final BigInteger MAX_LONG = BigInteger.valueOf(Long.MAX_VALUE);

    private BillingObfV1Int() { }

    /**
     * Gera o obfuscatedId (v1) a partir do productId em string (decimal com sinal opcional, ou hex "0x...").
     * @param keyB64   chave AES-256 em Base64 (32 bytes)
     * @param productId produto em decimal/hex (intervalo de long com sinal)
     */
    public static String makeObfuscatedId(String keyB64, String productId, String version) {
        return makeObfuscatedId(keyB64, parsePidToLong(productId), version);
    }

    /**
     * Gera o obfuscatedId (v1) a partir do productId long.
     * @param keyB64   chave AES-256 em Base64 (32 bytes)
     * @param productId produto como long
     */
    public static String makeObfuscatedId(String keyB64, long productId, String version) {
        try {
            byte[] key = Base64.decode(keyB64, Base64.NO_WRAP);
            if (key.length != 32) {
                throw new IllegalArgumentException("Key must be 32 bytes (AES-256)");
            }

            // 8 plaintext bytes give 8 ciphertext bytes plus a 16-byte tag; with the IV that is 36
            // bytes, or 48 Base64URL characters, with no padding needed.
            byte[] pid = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putLong(productId).array();

            byte[] iv = new byte[IV_LEN];
            RNG.nextBytes(iv);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec sk = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, sk, new GCMParameterSpec(GCM_TAG_BITS, iv));

            byte[] ctTag = cipher.doFinal(pid);

            byte[] payload = new byte[IV_LEN + ctTag.length];
            System.arraycopy(iv, 0, payload, 0, IV_LEN);
            System.arraycopy(ctTag, 0, payload, IV_LEN, ctTag.length);

            String b64 = Base64.encodeToString(payload, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
            // A non-null version is prepended as given, with no separator added.
            return (version == null ? "v1." : version) + b64;
        } catch (Exception e) {
            // Every failure, including a wrong key length, reaches the caller as RuntimeException.
            throw new RuntimeException("obfuscation failed", e);
        }
    }

    /**
     * Decimal accepts a leading sign; hex after "0x" is read as unsigned, so "0xFFFFFFFFFFFFFFFF"
     * exceeds the long range and is rejected.
     */
    private static long parsePidToLong(String pid) {
        if (pid == null) throw new IllegalArgumentException("pid is null");
        String s = pid.trim();
        if (s.isEmpty()) throw new IllegalArgumentException("pid is empty");

        BigInteger v;
        if (s.startsWith("0x") || s.startsWith("0X")) {
            v = new BigInteger(s.substring(2), 16);
        } else {
            v = new BigInteger(s, 10);
        }

        // Checked before longValue, which would otherwise silently keep only the low 64 bits.
        if (v.compareTo(MIN_LONG) < 0 || v.compareTo(MAX_LONG) > 0) {
            throw new IllegalArgumentException("pid out of signed 64-bit range");
        }
        return v.longValue();
    }

}
