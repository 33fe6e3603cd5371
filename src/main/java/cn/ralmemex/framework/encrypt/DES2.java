package cn.ralmemex.framework.encrypt;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * DES 解密(静态方法)。
 * The same JCE DES as DES, for callers that hold a fixed key, such as the cipher_fields of the
 * persistence config (po/config/Configuration).
 */
public class DES2 {

	/**
	 * 用给定的密钥解密
	 * 
	 * @param data
	 * @param key
	 * @return
	 * @throws GeneralSecurityException
	 */
	public static byte[] doDecrypt(byte[] data, byte[] key) throws GeneralSecurityException {
		return DES.crypt(DES._DES, Cipher.DECRYPT_MODE, data, key);
	}

	/**
	 * 十六进制字符串转为字节数组
	 * 
	 * @param hex
	 * @return
	 */
	public static byte[] hex2byte(String hex) {
		return DES.hex2byte(hex);
	}
}
