/*
 * Hashes text into a lowercase hex string. The MD5, SHA-256 and SHA-1 helpers each pass an
 * algorithm name to encrypt, which digests the UTF-8 bytes and hands the raw digest to bytes2Hex.
 */
package cn.milevio.qujingdata.utils;

import java.security.MessageDigest;

/**
 * 摘要散列算法的共通方法类
 *
 */
public abstract class HashUtils {


    /**
     * MD5加密
     *
     * @param strText
     * @return
     */
    public static String MD5Encrypt(String strText) {
        return encrypt(strText, "MD5");
    }

    /**
     * SHA-256
     *
     * @param strText
     * @return
     */
    public static String SHA256Encrypt(String strText) {
        return encrypt(strText, "sha256");
    }

    /**
     * SHA-1
     *
     * @param strText
     * @return
     */
    public static String SHA1Encrypt(String strText) {
        return encrypt(strText, "SHA-1");
    }

    /**
     * 加密
     *
     * @param strText
     * @param strType
     * @return
     */
    public static String encrypt(String strText, String strType) {
        // 返回值
        String strResult = null;

        // Any exception here, such as a null strText or an algorithm name MessageDigest does not
        // know, is printed and the method returns null instead of throwing.
        try {
            // 需要加密成字节数组的内容
            byte[] srcData = strText.getBytes("UTF-8");

            // 加密算法
            String type = (strType == null || "".equals(strType)) ? "SHA-256" : strType;
            MessageDigest m = MessageDigest.getInstance(type);
            m.reset();
            m.update(srcData);

            // 返回值
            byte[] byteResult = m.digest();
            strResult = bytes2Hex(byteResult);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return strResult;
    }

    /**
     * 将byte转化为16进制字符串形式
     *
     * @param byteArray
     * @return
     */
    public static String bytes2Hex(byte[] byteArray) {
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // Masking with 0xFF turns a signed byte into 0 to 255, and a one-digit result gets a
            // leading zero so every byte becomes two characters: -1 gives "ff", and 10 gives "a"
            // and then "0a".
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                hex.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            else
                hex.append(Integer.toHexString(0xFF & byteArray[i]));
        }

        return hex.toString();
    }
}
