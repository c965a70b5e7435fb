/*
 * Encrypts text with AES in ECB mode without cipher padding and returns lowercase hex. Before
 * encrypting, the bytes are padded to a 16-byte multiple with the value 12. decrypt reverses this:
 * it parses the hex, pads it the same way, decrypts and trims. Both directions build the key from
 * the static key string's default-charset bytes. Both print cipher exceptions and return an empty
 * string instead of throwing.
 */
package com.mirolio.merchant.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * aes加密解密
 */
public class AesUtil {
    private static String iv = "1430567490128496";// 偏移量字符串必须是16位 当模式为ECB时偏移量不起作用
    private static String key = "YOUR_AES_KEY_16B";// 加解密秘钥必须是16位

    /**
     * 加密
     *
     * @param data 加密数据
     * @return String
     */
    public static String encrypt(String data) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");// 创建密码器
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);// 初始化 加密模式
            int srcLength = data.getBytes().length;
            // Bytes needed to reach the next 16-byte block: 20 bytes gives 16 - 4 = 12, so the
            // input grows to 32; an exact multiple such as 16 gives 16, which the next line resets
            // to 0.
            int needLength = 16 - srcLength % 16;
            needLength = needLength == 16 ? 0 : needLength;
            byte[] input = new byte[srcLength + needLength];
            for (int i = 0; i < input.length; i++) {
                if (i < srcLength) {
                    input[i] = data.getBytes()[i];
                } else {
                    input[i] = 12;
                }

            }

            byte[] encrypted = cipher.doFinal(input);// 加密

            return bytesToHex(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 字节转16进制字符串
     */
    public static String bytesToHex(byte[] b) {
        if (b == null)
            return null;
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            // Bytes below 0x10 get a leading zero so each byte yields two hex digits: 0x0a becomes
            // "0a", and -1 masks to 0xff, giving "ff".
            if ((b[i] & 0XFF) < 0x10)
                ret += "0";
            ret += Integer.toHexString(b[i] & 0XFF);
        }
        return ret;
    }

    /**
     * 解密
     *
     * @param input16 需要解密的数据
     * @return String
     */
    public static String decrypt(String input16) {
        String decryptResultStr = "";
        // hexToBytes runs outside the try, so a non-hex pair reaches the caller as a
        // NumberFormatException.
        byte[] input = hexToBytes(input16);
        if (input == null) {  // 不足一个字节的数据无法解密
            return decryptResultStr;
        }
        int srcLength = input.length;
        int needLength = 16 - srcLength % 16;
        needLength = needLength == 16 ? 0 : needLength;

        byte[] decryptData = new byte[srcLength + needLength];

        for (int i = 0; i < decryptData.length; i++) {
            if (i < srcLength) {
                decryptData[i] = input[i];
            } else {
                decryptData[i] = 12;
            }
        }
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");// 创建密码器
            cipher.init(Cipher.DECRYPT_MODE, secretKey);// 初始化
            byte[] decryptResult = cipher.doFinal(decryptData);// 解密
            decryptResultStr = new String(decryptResult);
            // trim() strips leading and trailing chars up to U+0020, which removes the value-12
            // padding but also any such chars that ended the original text.
            return decryptResultStr.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptResultStr;
    }

    /**
     * 16进制字符串转字节
     */
    public static byte[] hexToBytes(String b) {
        if (b == null) {
            return null;
        }
        if (b.length() < 2) {
            return null;
        }
        int bLength = b.length();
        byte[] bytes = new byte[bLength / 2];
        // An odd-length string drops its last char: "abc" yields the single byte 0xab.
        for (int i = 0; i < b.length() / 2; i++) {
            String subStr = b.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);

        }
        return bytes;

    }

}
