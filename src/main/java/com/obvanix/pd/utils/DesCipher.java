/*
 * Builds DES encryption and decryption ciphers from a string key and encrypts bytes or strings,
 * returning strings as lowercase hex. Both ciphers are built once in the constructor and reused on
 * every call.
 */
package com.obvanix.pd.utils;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

    private Cipher encryptCipher = null;

    /**
     * Both Cipher objects are held per instance and are not synchronized, so concurrent calls on
     * one DesCipher need outside locking.
     */
    private Cipher decryptCipher = null;

    /**
     * 将字节数组转换为十六进制字符串
     *
     * @param byteArray
     * @return
     */
    public static String toHexString(byte[] byteArray) {
        int len = byteArray.length;
        StringBuffer retString = new StringBuffer(len * 2);
        for (int i = 0; i < len; i++) {
            // Negative bytes are shifted into 0–255, so -1 becomes 255 and prints "ff"; values
            // below 0x10 get a leading zero, so 10 prints "0a".
            int intVal = byteArray[i];
            while (intVal < 0) {
                intVal = intVal + 256;
            }
            if (intVal < 0x10) {
                retString.append("0");
            }
            retString.append(Integer.toString(intVal, 16));
        }
        return retString.toString();
    }

    /**
     * 构造方法，使用传入的密钥
     *
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public DesCipher(String key) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {
        // The key string is converted with the platform default charset before createKey trims or
        // pads it.
        Key secretkey = createKey(key.getBytes());
        encryptCipher = Cipher.getInstance("DES");
        encryptCipher.init(Cipher.ENCRYPT_MODE, secretkey);
        decryptCipher = Cipher.getInstance("DES");
        decryptCipher.init(Cipher.DECRYPT_MODE, secretkey);
    }


    /**
     * 根据参数生成密钥
     *
     * @param keyStr
     * @return
     */
    private Key createKey(byte[] keyStr) {
        // Always exactly 8 bytes: longer keys keep only their first 8 bytes, and shorter ones are
        // padded with zero bytes, so "abc" becomes a, b, c followed by five zeros.
        byte[] bytes = new byte[8];
        for (int i = 0; i < keyStr.length && i < bytes.length; i++) {
            bytes[i] = keyStr[i];
        }
        return new SecretKeySpec(bytes, "DES");
    }

    /**
     * 加密字符串，返回16进制字符串
     *
     * @param str 需要加密的字符串
     * @return 16进制字符串
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public String encryptString(String str) throws BadPaddingException, IllegalBlockSizeException {
        // str.getBytes uses the platform default charset, so the same text can encrypt differently
        // on devices with different defaults.
        return toHexString(encrypt(str.getBytes()));
    }

    /**
     * 加密字节数组
     *
     * @param arrB 需加密的字节数组
     * @return 加密后的字节数组
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public byte[] encrypt(byte[] arrB) throws BadPaddingException,
            IllegalBlockSizeException {
        return encryptCipher.doFinal(arrB);
    }
}
