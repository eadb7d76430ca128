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
    private static int seed;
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
    
    private static String deriveToken(final long n) {
        final String string = String.valueOf(n);
        final int length = string.length();
        long n3 = 0L;
        switch (Integer.parseInt((length >= 2) ? string.substring(length - 2, length) : string) % 10) {
            case 1: {
                n3 = 5L * n + n % 88L;
                break;
            }
            case 2: {
                n3 = 23L * n + n % 15L;
                break;
            }
            case 3: {
                n3 = 3L * n + n % 73L;
                break;
            }
            case 4: {
                n3 = 13L * n + n % 96L;
                break;
            }
            case 5: {
                n3 = 17L * n + n % 49L;
                break;
            }
            case 6: {
                n3 = 7L * n + n % 68L;
                break;
            }
            case 7: {
                n3 = 31L * n + n % 39L;
                break;
            }
            case 8: {
                n3 = 29L * n + n % 41L;
                break;
            }
            case 9: {
                n3 = 37L * n + n % 91L;
                break;
            }
            default: {
                n3 = n * 8L + n % 74L;
                break;
            }
        }
        AesCipher.token = DeviceUtils2.hash(strings[6] + String.valueOf(n3));
        return AesCipher.token;
    }
    
    public static String encrypt(final String s, final String s2) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (s2.length() != 16) {
            return null;
        }
        final byte[] buildKeyBytes = buildKeyBytes(s2, strings[1]);
        final Cipher instance = Cipher.getInstance(strings[0]);
        instance.init(1, new SecretKeySpec(buildKeyBytes, strings[2]), createIv(buildKeyBytes));
        return Base64.encodeToString(instance.doFinal(s.getBytes()), 2);
    }
    
    private static IvParameterSpec createIv(final byte[] array) {
        try {
            return ReflectionHelper.newInstance(IvParameterSpec.class, new Object[] { array }, new Class[] { byte[].class });
        }
        catch (NoSuchMethodException ex) {
            ex.printStackTrace();
            return null;
        }
        catch (IllegalAccessException ex2) {
            ex2.printStackTrace();
            return null;
        }
        catch (InvocationTargetException ex3) {
            ex3.printStackTrace();
            return null;
        }
        catch (InstantiationException ex4) {
            ex4.printStackTrace();
            return null;
        }
    }
    
    public static void setSeed(final int seed) {
        AesCipher.seed = seed;
    }
    
    public static byte[] decryptWithKey(final String s, final byte[] array) {
        try {
            final byte[] buildKeyBytes = buildKeyBytes(s, strings[4]);
            final SecretKeySpec secretKeySpec = new SecretKeySpec(buildKeyBytes, strings[2]);
            final Cipher instance = Cipher.getInstance(strings[5]);
            instance.init(2, secretKeySpec);
            return instance.doFinal(array);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    public static byte[] encryptPacket(final byte[] array, final int n) {
        final byte[] array2 = new byte[array.length - 24];
        final byte[] array3 = new byte[24];
        System.arraycopy(array, 0, array3, 0, 24);
        System.arraycopy(array, 24, array2, 0, array2.length);
        String s = "";
        if (n == 1) {
            s = deriveToken(SdkPrefs.getUid(null));
        }
        else if (n == 0) {
            s = deriveToken(AesCipher.seed);
        }
        try {
            final byte[] buildKeyBytes = buildKeyBytes(s, strings[4]);
            final SecretKeySpec secretKeySpec = new SecretKeySpec(buildKeyBytes, strings[2]);
            final Cipher instance = Cipher.getInstance(strings[3]);
            instance.init(1, secretKeySpec);
            final byte[] doFinal = instance.doFinal(array2);
            final byte[] array4 = new byte[24 + doFinal.length];
            System.arraycopy(array3, 0, array4, 0, 24);
            System.arraycopy(doFinal, 0, array4, 24, doFinal.length);
            // The first two header bytes carry the total length, with the high bit set as a flag
            final int n2 = array4.length;
            array4[0] = (byte)(n2 >>> 8 & 0xFF);
            array4[1] = (byte)(n2 & 0xFF);
            array4[0] |= 0x80;
            return array4;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    public static String decrypt(final String s, final String s2) {
        try {
            if (s2 != null) {
                if (s2.length() == 16) {
                    final byte[] buildKeyBytes = buildKeyBytes(s2, strings[1]);
                    final Cipher instance = Cipher.getInstance(strings[0]);
                    instance.init(2, new SecretKeySpec(buildKeyBytes, strings[2]), createIv(buildKeyBytes));
                    return new String(instance.doFinal(Base64.decode(s, 2)));
                }
            }
        }
        catch (Exception ex) {}
        return null;
    }
    
    private static byte[] buildKeyBytes(final String s, final String s2) throws UnsupportedEncodingException {
        final byte[] array = new byte[s.length()];
        final byte[] bytes = s.substring(0, s.length() / 2).getBytes(s2);
        final byte[] bytes2 = s.substring(s.length() / 2).getBytes(s2);
        System.arraycopy(bytes, 0, array, 0, bytes.length);
        System.arraycopy(bytes2, 0, array, bytes.length, bytes2.length);
        return array;
    }
}
