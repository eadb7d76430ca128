/*
 * Provides static symmetric-cipher helpers over `javax.crypto`; the transformation, key-algorithm
 * and charset names all come from the decoded string table. `encrypt` and `decrypt` work on Base64
 * text with a 16-character key, and the same key bytes also serve as the IV. `decryptWithKey` and
 * `encryptPacket` use a different transformation with no IV. `encryptPacket` leaves a 24-byte
 * header unencrypted, encrypts the rest with a key from `deriveToken`, and rewrites the first two
 * header bytes with the new length. `deriveToken` stores each key it makes in `token`, so
 * `getToken` returns the most recent packet key.
 */
package cn.jiguang.executor.crypto;

import android.util.Base64;

import cn.jiguang.core.prefs.SdkPrefs;
import cn.jiguang.reflect.ReflectionHelper;
import cn.jiguang.util.DeviceUtils2;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    /**
     * Set through `setSeed`; `encryptPacket` uses it as the key input when `keySource` is 0.
     */
    private static int seed;
    /**
     * Starts empty and is overwritten by each `deriveToken` call, so it holds the key of the last
     * packet encrypted.
     */
    private static String token;
    private static final String[] strings;
    
    static {
        final String[] encoded = { "", "", "", "", "", "", "" };
        final String[] decoded = new String[7];
        // Decodes the XOR-masked string table; every entry is processed at least once
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 5) {
                    case 0: {
                        mask = 15;
                        break;
                    }
                    case 1: {
                        mask = 109;
                        break;
                    }
                    case 2: {
                        mask = 72;
                        break;
                    }
                    case 3: {
                        mask = 95;
                        break;
                    }
                    default: {
                        mask = 25;
                        break;
                    }
                }
                chars[index] = (char) (mask ^ chars[index]);
                index++;
            } while (index < chars.length);
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
        AesCipher.token = "";
        AesCipher.seed = 0;
    }
    
    public static String getToken() {
        return AesCipher.token;
    }
    
    /**
     * Chooses a multiplier and modulus from the value's last decimal digit, mixes the value with
     * them, then hashes a fixed prefix joined with the decimal result. For example, 1234 ends in
     * 4, so mixed is 13*1234 + 1234%96 = 16042 + 82 = 16124.
     */
    private static String deriveToken(final long value) {
        final String digits = String.valueOf(value);
        final int length = digits.length();
        long mixed = 0L;
        // Taking the last two digits mod 10 leaves just the last digit. A single-digit value is
        // used whole: 7 gives 31*7 + 7%39 = 224. A negative value such as -5 keeps its minus sign,
        // since the substring is "-5" and -5 % 10 is -5, so it falls to the default case along
        // with digit 0.
        switch (Integer.parseInt((length >= 2) ? digits.substring(length - 2, length) : digits) % 10) {
            case 1: {
                mixed = 5L * value + value % 88L;
                break;
            }
            case 2: {
                mixed = 23L * value + value % 15L;
                break;
            }
            case 3: {
                mixed = 3L * value + value % 73L;
                break;
            }
            case 4: {
                mixed = 13L * value + value % 96L;
                break;
            }
            case 5: {
                mixed = 17L * value + value % 49L;
                break;
            }
            case 6: {
                mixed = 7L * value + value % 68L;
                break;
            }
            case 7: {
                mixed = 31L * value + value % 39L;
                break;
            }
            case 8: {
                mixed = 29L * value + value % 41L;
                break;
            }
            case 9: {
                mixed = 37L * value + value % 91L;
                break;
            }
            default: {
                // The multiplications are plain long arithmetic, so very large values wrap around
                // silently instead of failing.
                mixed = value * 8L + value % 74L;
                break;
            }
        }
        // The prefix string table entry is the same on every call, so equal mixed values always
        // produce the same key.
        AesCipher.token = DeviceUtils2.hash(strings[6] + String.valueOf(mixed));
        return AesCipher.token;
    }
    
    public static String encrypt(final String plain, final String key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Any key that is not exactly 16 characters yields null before any cipher work.
        if (key.length() != 16) {
            return null;
        }
        final byte[] keyBytes = buildKeyBytes(key, strings[1]);
        final Cipher cipher = Cipher.getInstance(strings[0]);
        // The IV is built from the same bytes as the key, so equal plaintexts under one key give
        // equal ciphertexts.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, strings[2]), createIv(keyBytes));
        // `getBytes()` uses the platform default charset, and `decrypt` rebuilds the string with
        // the same default.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes()), Base64.NO_WRAP);
    }
    
    /**
     * Builds the IV through reflection; each reflection failure prints its stack trace and returns
     * null instead of throwing.
     */
    private static IvParameterSpec createIv(final byte[] keyBytes) {
        try {
            return ReflectionHelper.newInstance(IvParameterSpec.class, new Object[] { keyBytes }, new Class[] { byte[].class });
        }
        catch (NoSuchMethodException ex) {
            ex.printStackTrace();
            return null;
        }
        catch (IllegalAccessException ex) {
            ex.printStackTrace();
            return null;
        }
        catch (InvocationTargetException ex) {
            ex.printStackTrace();
            return null;
        }
        catch (InstantiationException ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    public static void setSeed(final int seed) {
        AesCipher.seed = seed;
    }
    
    public static byte[] decryptWithKey(final String key, final byte[] data) {
        try {
            final byte[] keyBytes = buildKeyBytes(key, strings[4]);
            final SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, strings[2]);
            final Cipher cipher = Cipher.getInstance(strings[5]);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return cipher.doFinal(data);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    public static byte[] encryptPacket(final byte[] packet, final int keySource) {
        // The packet must hold at least the 24-byte header; a shorter one makes this array size
        // negative and throws before the `try` is reached.
        final byte[] body = new byte[packet.length - 24];
        final byte[] header = new byte[24];
        System.arraycopy(packet, 0, header, 0, 24);
        System.arraycopy(packet, 24, body, 0, body.length);
        String key = "";
        // Key source 1 derives the key from the stored uid and 0 from the seed. Any other value
        // leaves the key empty, which `SecretKeySpec` rejects, so the method returns null.
        if (keySource == 1) {
            key = deriveToken(SdkPrefs.getUid(null));
        }
        else if (keySource == 0) {
            key = deriveToken(AesCipher.seed);
        }
        try {
            final byte[] keyBytes = buildKeyBytes(key, strings[4]);
            final SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, strings[2]);
            final Cipher cipher = Cipher.getInstance(strings[3]);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            final byte[] encrypted = cipher.doFinal(body);
            final byte[] result = new byte[24 + encrypted.length];
            System.arraycopy(header, 0, result, 0, 24);
            System.arraycopy(encrypted, 0, result, 24, encrypted.length);
            // The first two header bytes carry the total length, with the high bit set as a flag
            final int length = result.length;
            result[0] = (byte)(length >>> 8 & 0xFF);
            result[1] = (byte)(length & 0xFF);
            // For example, a 16-byte encrypted body gives a total of 40, so the header starts 0x80
            // 0x28. Lengths up to 32767 fit beside the flag bit.
            result[0] |= 0x80;
            return result;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    public static String decrypt(final String cipherText, final String key) {
        try {
            // A null key, a key that is not 16 characters, or any decoding or cipher failure all
            // end in null.
            if (key != null) {
                if (key.length() == 16) {
                    final byte[] keyBytes = buildKeyBytes(key, strings[1]);
                    final Cipher cipher = Cipher.getInstance(strings[0]);
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, strings[2]), createIv(keyBytes));
                    return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)));
                }
            }
        }
        catch (Exception ex) {}
        return null;
    }
    
    /**
     * The result has one byte per character, so each character must encode to exactly one byte in
     * the given charset, or the copy overruns the array and throws. The two halves are encoded
     * separately: "abcdefgh" becomes "abcd" followed by "efgh", and an odd length puts the extra
     * character in the second half.
     */
    private static byte[] buildKeyBytes(final String key, final String charset) throws UnsupportedEncodingException {
        final byte[] keyBytes = new byte[key.length()];
        final byte[] firstHalf = key.substring(0, key.length() / 2).getBytes(charset);
        final byte[] secondHalf = key.substring(key.length() / 2).getBytes(charset);
        System.arraycopy(firstHalf, 0, keyBytes, 0, firstHalf.length);
        System.arraycopy(secondHalf, 0, keyBytes, firstHalf.length, secondHalf.length);
        return keyBytes;
    }
}
