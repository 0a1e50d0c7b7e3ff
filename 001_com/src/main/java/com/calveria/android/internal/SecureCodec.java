/*
 * Turns strings and maps into Base64 text under symmetric and public-key ciphers. encrypt makes a
 * fresh 256-bit key and a random IV and runs the message through aesEncrypt. It then joins the IV
 * and key, seals them with the key from getPublicKey, and Base64-encodes the two parts together.
 * Where NativeLoader reports the library loaded, algorithm names and key text come from
 * NativeUtils, and otherwise from unscramble. encryptMap serializes a map and encrypts it under
 * passphrase bytes, writing the IV before the cipher text, and decryptMap reverses that layout.
 * Sizes, offsets, flags, cipher modes and the SDK threshold are each derived by XORing a keys
 * entry with a literal.
 */
package com.calveria.android.internal;

import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecureCodec {

    private final NativeUtils nativeUtils;

    /**
     * Every entry is XORed with a literal before use, giving the IV length, copy offsets, Base64
     * flags, cipher opmodes, the SDK threshold and the unscramble mask. Changing one entry changes
     * every place that derives a value from it, including matching steps in encryptMap and
     * decryptMap.
     */
    private static long[] keys = new long[]{1311485363L, 221475937L, 258146420L, 1039299776L, 1820928606L, 566248324L};

    // ---------------- Constructor ----------------
    public SecureCodec(NativeUtils nativeUtils) {
        // Read only in the branches that run when NativeLoader reports the library loaded, so a
        // null here fails only on those paths.
        this.nativeUtils = nativeUtils;
    }

    // ---------------- Instance Methods ----------------
    public final String encrypt(String msg) throws Exception {
        // Both branches run the same steps and differ only in where the key generator's algorithm
        // name comes from. A change to one branch has to be copied to the other, or the output
        // layout will depend on whether the library loaded.
        if (NativeLoader.isNativeLoaded()) {
            KeyGenerator keyGen = KeyGenerator.getInstance(nativeUtils.ggc2());
            keyGen.init(256);
            SecretKey aesKey = keyGen.generateKey();
            // IV length is derived from keys[0], the same value encryptMap and decryptMap use for
            // their IV prefix.
            byte[] ivBytes = new byte[(0x4e2badbf ^ (int) keys[0])];
            new SecureRandom().nextBytes(ivBytes);
            String cipherText = aesEncrypt(msg, ivBytes, aesKey);
            byte[] encodedKeyPart = Base64.encode(aesKey.getEncoded(), (int) keys[1] ^ 0xd337463);
            // Below the SDK threshold derived from keys[2], bytes become text through the platform
            // default charset; at or above it, explicitly as UTF-8. The same split recurs at each
            // byte-to-text step in this class.
            String keyPart = Build.VERSION.SDK_INT < ((int) keys[2] ^ 0xf630067) ? new String(encodedKeyPart) : new String(encodedKeyPart, StandardCharsets.UTF_8);
            byte[] encodedIvPart = Base64.encode(ivBytes, (int) keys[1] ^ 0xd337463);
            String ivPart = Build.VERSION.SDK_INT < ((int) keys[2] ^ 0xf630067) ? new String(encodedIvPart) : new String(encodedIvPart, StandardCharsets.UTF_8);
            // The IV text comes first, then a separator from unscramble, then the key text, so the
            // receiving side must split on that separator in that order.
            String joinedKey = ivPart + unscramble("") + keyPart;
            byte[] joinedKeyBytes = joinedKey.getBytes();
            Cipher rsaCipher = Cipher.getInstance(unscramble(""));
            // The opmode is derived from keys[3], the same value aesEncrypt and rsaEncrypt pass,
            // so all three calls run their cipher in one mode.
            rsaCipher.init((int)(0x3df274c1 ^ keys[3]), getPublicKey());
            byte[] encapsulatedKeyBytes = rsaCipher.doFinal(joinedKeyBytes);
            byte[] encodedEncapsulatedKey = Base64.encode(encapsulatedKeyBytes, (int) keys[1] ^ 0xd337463);
            String encapsulatedKey = Build.VERSION.SDK_INT < ((int) keys[2] ^ 0xf630067) ? new String(encodedEncapsulatedKey) : new String(encodedEncapsulatedKey, StandardCharsets.UTF_8);
            // Layout before the outer encoding is symmetric cipher text, separator, sealed key
            // block, and each part is already Base64. The returned string is therefore Base64
            // applied over Base64 text.
            String hybridCipherText = cipherText + unscramble("")+ encapsulatedKey;
            byte[] encodedHybridCipherText = Build.VERSION.SDK_INT < ((int) keys[2] ^ 0xf630067) ? Base64.encode(hybridCipherText.getBytes(), (int) keys[1] ^ 0xd337463) : Base64.encode(hybridCipherText.getBytes(StandardCharsets.UTF_8), (int) keys[1] ^ 0xd337463);
            return Build.VERSION.SDK_INT < ((int) keys[2] ^ 0xf630067) ? new String(encodedHybridCipherText) : new String(encodedHybridCipherText, StandardCharsets.UTF_8);
        }
        KeyGenerator keyGen = KeyGenerator.getInstance(unscramble(""));
        keyGen.init(256);
        SecretKey aesKey = keyGen.generateKey();
        byte[] ivBytes = new byte[(0x4e2badbf ^ (int) keys[0])];
        new SecureRandom().nextBytes(ivBytes);
        String cipherText = aesEncrypt(msg, ivBytes, aesKey);
        byte[] encodedKeyPart = Base64.encode(aesKey.getEncoded(), (int) keys[1] ^ 0xd337463);
        String keyPart = Build.VERSION.SDK_INT < ((int) keys[2] ^ 0xf630067) ? new String(encodedKeyPart) : new String(encodedKeyPart, StandardCharsets.UTF_8);
        byte[] encodedIvPart = Base64.encode(ivBytes, (int) keys[1] ^ 0xd337463);
        String ivPart = Build.VERSION.SDK_INT < ((int) keys[2] ^ 0xf630067) ? new String(encodedIvPart) : new String(encodedIvPart, StandardCharsets.UTF_8);
        String joinedKey = ivPart + unscramble("") + keyPart;
        byte[] joinedKeyBytes = joinedKey.getBytes();
        Cipher rsaCipher = Cipher.getInstance(unscramble(""));
        rsaCipher.init((int)(0x3df274c1 ^ keys[3]), getPublicKey());
        byte[] encapsulatedKeyBytes = rsaCipher.doFinal(joinedKeyBytes);
        byte[] encodedEncapsulatedKey = Base64.encode(encapsulatedKeyBytes, (int) keys[1] ^ 0xd337463);
        String encapsulatedKey = Build.VERSION.SDK_INT < ((int) keys[2] ^ 0xf630067) ? new String(encodedEncapsulatedKey) : new String(encodedEncapsulatedKey, StandardCharsets.UTF_8);
        String hybridCipherText = cipherText + unscramble("") + encapsulatedKey;
        byte[] encodedHybridCipherText = Build.VERSION.SDK_INT < ((int) keys[2] ^ 0xf630067) ? Base64.encode(hybridCipherText.getBytes(), (int) keys[1] ^ 0xd337463) : Base64.encode(hybridCipherText.getBytes(StandardCharsets.UTF_8), (int) keys[1] ^ 0xd337463);
        return Build.VERSION.SDK_INT < ((int) keys[2] ^ 0xf630067) ? new String(encodedHybridCipherText) : new String(encodedHybridCipherText, StandardCharsets.UTF_8);
    }

    /**
     * The key is rebuilt from text on every call and not cached, so each encrypt and rsaEncrypt
     * call repeats the decoding and the KeyFactory lookup.
     */
    private PublicKey getPublicKey() throws Exception {
        if (NativeLoader.isNativeLoaded()) {
            String keyStr = nativeUtils.dXNl();
            // replaceAll rewrites the key text with a pattern and a replacement from unscramble
            // before decoding. The decoded bytes must be an X.509-encoded public key, or
            // generatePublic throws and the caller's exception propagates.
            String replacedKeyString = keyStr.replaceAll(unscramble(""), unscramble(""));
            byte[] replacedKeyBytes = Base64.decode(replacedKeyString, (int) keys[1] ^ 0xd337463);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(replacedKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(nativeUtils.hpen());
            return keyFactory.generatePublic(keySpec);
        }
        // This path decodes twice: the unscrambled constant is Base64 of key text, and that text,
        // after the replaceAll step, is Base64 of the key bytes.
        byte[] keyBytes = Base64.decode(unscramble(""), (int) keys[1] ^ 0xd337463);
        String keyStr = Build.VERSION.SDK_INT < ((int) keys[2] ^ 0xf630067) ? new String(keyBytes) : new String(keyBytes, StandardCharsets.UTF_8);
        String replacedKeyString = keyStr.replaceAll(unscramble(""), unscramble(""));
        byte[] replacedKeyBytes = Base64.decode(replacedKeyString, (int) keys[1] ^ 0xd337463);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(replacedKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(unscramble(""));
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Seals the caller's bytes directly with the same public key and cipher name encrypt uses for
     * its key block, with no symmetric layer, and returns Base64 text. Exceptions from key loading
     * or doFinal propagate to the caller.
     */
    public final String rsaEncrypt(byte[] bytesToEncrypt) throws Exception {
        Cipher cipher = Cipher.getInstance(unscramble(""));
        cipher.init((int)(0x3df274c1 ^ keys[3]), getPublicKey());
        byte[] encrypted = cipher.doFinal(bytesToEncrypt);
        byte[] encoded = Base64.encode(encrypted, (int) keys[1] ^ 0xd337463);
        return Build.VERSION.SDK_INT < ((int) keys[2] ^ 0xf630067) ? new String(encoded) : new String(encoded, StandardCharsets.UTF_8);
    }

    /**
     * Both branches are identical apart from the transformation name. The caller keeps the IV,
     * because encrypt needs it for the sealed key block. The message bytes come from the default
     * charset whatever the SDK level.
     */
    private String aesEncrypt(String msgText, byte[] ivVector, SecretKey aesKey) throws Exception {
        if (NativeLoader.isNativeLoaded()) {
            IvParameterSpec iv = new IvParameterSpec(ivVector);
            Cipher cipher = Cipher.getInstance(nativeUtils.dpdG());
            cipher.init(0x3df274c1 ^ (int) keys[3], aesKey, iv);
            byte[] encrypted = cipher.doFinal(msgText.getBytes());
            byte[] encoded = Base64.encode(encrypted, (int) keys[1] ^ 0xd337463);
            return Build.VERSION.SDK_INT < ((int) keys[2] ^ 0xf630067) ? new String(encoded) : new String(encoded, StandardCharsets.UTF_8);
        } else {
            IvParameterSpec iv = new IvParameterSpec(ivVector);
            Cipher cipher = Cipher.getInstance(unscramble(""));
            cipher.init(0x3df274c1 ^ (int) keys[3], aesKey, iv);
            byte[] encrypted = cipher.doFinal(msgText.getBytes());
            byte[] encoded = Base64.encode(encrypted, (int) keys[1] ^ 0xd337463);
            return Build.VERSION.SDK_INT < ((int) keys[2] ^ 0xf630067) ? new String(encoded) : new String(encoded, StandardCharsets.UTF_8);
        }
    }

    // ---------------- Map Encryption / Decryption ----------------

    public static String encryptMap(Map<String, Object> map, String passphrase) {
        // flush must come before toByteArray, or serialized data still buffered in the
        // ObjectOutputStream would be missing from the array. Each key and value in the map must
        // be Serializable, or writeObject throws.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            oos.writeObject(map);
            oos.flush();

            byte[] serialized = baos.toByteArray();

            // The passphrase bytes become the key directly, with no derivation step. If the cipher
            // rejects that key length, init throws and the catch below wraps the error.
            byte[] passBytes = Build.VERSION.SDK_INT < ((int) keys[2] ^ 0xf630067) ? passphrase.getBytes() : passphrase.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec keySpec = new SecretKeySpec(passBytes, unscramble(""));

            byte[] ivBytes = new byte[(0x4e2badbf ^ (int) keys[0])];
            new SecureRandom().nextBytes(ivBytes);

            // Below the SDK threshold from keys[2] an IvParameterSpec is used, otherwise a
            // GCMParameterSpec with a 128-bit tag. decryptMap makes the same choice from the SDK
            // level of the device reading the data.
            AlgorithmParameterSpec spec = Build.VERSION.SDK_INT < ((int) keys[2] ^ 0xf630067) ? new IvParameterSpec(ivBytes) : new GCMParameterSpec(128, ivBytes);
            Cipher cipher = Cipher.getInstance(unscramble(""));
            cipher.init((int)(0x3df274c1 ^ keys[3]), keySpec, spec);

            byte[] cipherText = cipher.doFinal(serialized);

            // IV followed by the cipher text
            byte[] out = new byte[((int) keys[0] ^ 0x4e2badbf) + cipherText.length];
            // The IV fills the front of out, with the start offset from keys[4] and the length
            // from keys[0], which is the split decryptMap expects.
            System.arraycopy(ivBytes, 0, out, (int) keys[4] ^ 0x6c892a5e, (int) keys[0] ^ 0x4e2badbf);
            // Cipher text starts right after the IV, at an offset equal to the IV length.
            System.arraycopy(cipherText, 0, out, (int) keys[0] ^ 0x4e2badbf, cipherText.length);

            return Base64.encodeToString(out, (int) keys[4] ^ 0x6c892a5e);
        } catch (Exception e) {
            // Any failure, from serialization or cipher setup, is rethrown unchecked with the
            // original cause attached.
            throw new IllegalStateException(e);
        }
    }


    /**
     * Every failure path returns a new empty HashMap instead of throwing, so a caller cannot tell
     * a wrong passphrase or corrupt input apart from a map that was stored empty.
     */
    public final Map<String, Object> decryptMap(String encryptedMapString, String passphrase) {
        try {
            byte[] combined = Base64.decode(encryptedMapString, (int) keys[1] ^ 0xd337463);
            // Input shorter than the IV length cannot hold an IV and yields an empty map. Input of
            // exactly that length leaves a zero-length cipher text for doFinal.
            if (combined.length < ((int) keys[0] ^ 0x4e2badbf))
                return new HashMap<>();

            byte[] ivBytes = new byte[(int) keys[0] ^ 0x4e2badbf];
            byte[] cipherText = new byte[combined.length - ((int) keys[0] ^ 0x4e2badbf)];
            // Splits the decoded bytes back into the IV prefix and the cipher text after it, the
            // reverse of the layout encryptMap writes.
            System.arraycopy(combined, (int) keys[4] ^ 0x6c892a5e, ivBytes, (int) keys[4] ^ 0x6c892a5e, (int) keys[0] ^ 0x4e2badbf);
            System.arraycopy(combined, (int) keys[0] ^ 0x4e2badbf, cipherText, (int) keys[4] ^ 0x6c892a5e, cipherText.length);

            AlgorithmParameterSpec spec = Build.VERSION.SDK_INT < ((int) keys[2] ^ 0xf630067) ? new IvParameterSpec(ivBytes) : new GCMParameterSpec(128, ivBytes);
            byte[] passBytes = Build.VERSION.SDK_INT < ((int) keys[2] ^ 0xf630067) ? passphrase.getBytes() : passphrase.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec keySpec = new SecretKeySpec(passBytes, unscramble(""));
            Cipher cipher = Cipher.getInstance(unscramble(""));
            // The opmode here is derived from keys[1], not from the keys[3] value used in every
            // encryption call in this class.
            cipher.init((int) keys[1] ^ 0xd337463, keySpec, spec);

            // With the tagged GCM parameters, a wrong passphrase or altered input makes doFinal
            // throw, and the outer catch turns that into an empty map.
            byte[] decrypted = cipher.doFinal(cipherText);

            try (ByteArrayInputStream bais = new ByteArrayInputStream(decrypted);
                 ObjectInputStream ois = new ObjectInputStream(bais)) {
                // The cast to Map is checked at run time, so a stream holding some other object
                // throws ClassCastException, which the outer catch turns into an empty map. The
                // key and value types are not checked.
                return (Map<String, Object>) ois.readObject();
            }
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    // ---------------- Utility Functions ----------------

    public static String unscramble(String str) {
        // Static and stateless, so equal input always gives equal output. The start index comes
        // from keys[4] and the step from keys[3], so changing either entry changes which
        // characters are kept. The char cast keeps only the low 16 bits of each XOR result.
        StringBuilder sb = new StringBuilder();
        // XOR every character with a fixed 16-bit mask
        for (int i = (int) keys[4] ^ 0x6c892a5e; i < str.length(); i += (int) keys[3] ^ 0x3df274c1) {
            sb.append((char) (str.charAt(i) ^ ((int) keys[5] ^ 0x21c07ccb)));
        }
        return sb.toString();
    }
}
