/*
 * Computes the MD5 digest of a string and renders it as lowercase hex: md5 hashes the string's
 * bytes, bytesToHex turns each byte into two characters through toHex, and verifyMd5 compares that
 * text with a given value.
 */
package com.mividor.paybox.model.device;

import java.security.MessageDigest;

/**
 * 将字符串转化成MD5编码的小工具类
 */

public class Md5Util {
    /*
     * 字节数组转化成字符串需要用到的16进制中的字母数和数字
     */
    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * 把byte转为两位16进制字符串
     */
    private static String toHex(byte b) {
        // Java bytes are signed, so negatives are shifted into 0..255 before being split into two
        // hex digits; byte -1 becomes 255, giving indexes 15 and 15 and the text "ff".
        int n = b;
        if (n < 0) {
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * 计算字符串的MD5值
     *
     * @param origin 原始字符串
     * @return 16进制MD5字串，出错时可能为null
     */
    public static String md5(String origin) {
        String resultString = null;
        try {
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently from one charset to another; the 16-byte digest becomes 32 hex
            // characters.
            resultString = bytesToHex(md.digest(resultString.getBytes()));
        } catch (Exception ex) {
        }
        return resultString;
    }

    /**
     * 转换字节数组为16进制字串
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        for (int i = 0; i < bytes.length; i++) {
            md5str.append(toHex(bytes[i]));
        }
        return md5str.toString();
    }

    public static boolean verifyMd5(String origin, String serverMd5) {
        String resultString = md5(origin);
        try {
            // The match is case-sensitive against lowercase hex, and a null from md5 makes equals
            // throw, which the catch turns into false.
            if (resultString.equals(serverMd5)) {
                return true;
            }
        } catch (Exception ex) {

        }
        return false;
    }


}
