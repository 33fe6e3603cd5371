package cn.ralmemex.framework.encrypt;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密解密。
 * JCE DES (the provider's default mode and padding, ECB/PKCS5Padding). A new instance makes a
 * random key, encode uses it, and decode takes the key the data was encoded with, so a key
 * travels with its data (see ClientEncrypt). Keys are the first 8 bytes of the given bytes.
 * Bytes are shown as hex, two characters a byte. DES2 uses the same algorithm.
 */
public class DES {

	/** 算法: DES */
	public static final String _DES = "DES";

	// 算法名
	private String algorithm = null;

	// 本实例的随机密钥
	private byte[] key = null;

	/**
	 * 以算法名构造, 并生成一个随机密钥
	 * 
	 * @param type
	 *            算法名, 如 DES._DES
	 * @throws NoSuchAlgorithmException
	 */
	public DES(String type) throws NoSuchAlgorithmException {
		this.algorithm = type;
		this.key = KeyGenerator.getInstance(type).generateKey().getEncoded();
	}

	/**
	 * 得到本实例的密钥
	 * 
	 * @return
	 */
	public byte[] getKey() {
		return key;
	}

	/**
	 * 用本实例的密钥加密
	 * 
	 * @param data
	 * @return
	 * @throws GeneralSecurityException
	 */
	public byte[] encode(byte[] data) throws GeneralSecurityException {
		return crypt(algorithm, Cipher.ENCRYPT_MODE, data, key);
	}

	/**
	 * 用给定的密钥解密
	 * 
	 * @param data
	 * @param key
	 * @return
	 * @throws GeneralSecurityException
	 */
	public byte[] decode(byte[] data, byte[] key) throws GeneralSecurityException {
		return crypt(algorithm, Cipher.DECRYPT_MODE, data, key);
	}

	/**
	 * 加密或解密
	 * 
	 * @param algorithm
	 * @param mode
	 *            Cipher.ENCRYPT_MODE 或 Cipher.DECRYPT_MODE
	 * @param data
	 * @param key
	 * @return
	 * @throws GeneralSecurityException
	 */
	static byte[] crypt(String algorithm, int mode, byte[] data, byte[] key) throws GeneralSecurityException {
		SecretKey secretKey = SecretKeyFactory.getInstance(algorithm).generateSecret(new DESKeySpec(key));
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(mode, secretKey);
		return cipher.doFinal(data);
	}

	/**
	 * 字节数组转为十六进制字符串(大写)
	 * 
	 * @param b
	 * @return
	 */
	public static String byte2hex(byte[] b) {
		StringBuffer sb = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			String s = Integer.toHexString(b[i] & 0xFF);
			if (s.length() == 1) {
				sb.append('0');
			}
			sb.append(s);
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * 十六进制字符串(大小写均可)转为字节数组
	 * 
	 * @param hex
	 * @return
	 */
	public static byte[] hex2byte(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}
}
