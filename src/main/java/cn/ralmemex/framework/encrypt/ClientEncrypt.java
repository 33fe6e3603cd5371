/*
 * Produces and reads hex text strings with the DES helper. encode uses a key supplied by the
 * caller. cTimeEncode makes a fresh key per call and joins the hex key and the hex ciphertext as
 * "key|cipher". cTimeDecode splits that pair and reverses it, and main runs one round trip on the
 * current formatted date.
 */
package cn.ralmemex.framework.encrypt;

import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;
import cn.ralmemex.framework.utils.DateUtils;

import java.util.Date;

public class ClientEncrypt {

	private static Logger logger = LogService.newInstance().getLogger(ClientEncrypt.class.getName());

	public static String encode(String source, String sKey) throws Exception {
		DES des = new DES(DES._DES);
		byte[] key = sKey.getBytes();
		des.byte2hex(key);

		// The raw bytes of sKey, in the platform charset, are used directly as the cipher key.
		byte[] enc = DES.crypt(DES._DES, javax.crypto.Cipher.ENCRYPT_MODE, source.getBytes(), key);
		String hexenc = des.byte2hex(enc);
		return hexenc;
	}

	public static String cTimeEncode(String source) throws Exception {
		StringBuffer sb = new StringBuffer();
		String info = source;
		DES des = new DES(DES._DES);
		byte[] key = des.getKey();
		String hexkey = des.byte2hex(key);
	
		byte[] enc = des.encode(info.getBytes());
		String hexenc = des.byte2hex(enc);
		// The key travels with the ciphertext, so the string can be decoded without any shared
		// secret.
		sb.append(hexkey).append("|").append(hexenc);
		return sb.toString();
	}

	public static String cTimeDecode(String source) throws Exception {
		DES des = new DES(DES._DES);
		// The split pattern is escaped because "|" is a regex metacharacter. Input without a "|"
		// makes strs[1] throw ArrayIndexOutOfBoundsException.
		String[] strs = source.split("\\|");
		String hexkey = strs[0].trim();

		byte[] enc = strs[1].trim().getBytes();
		String hexenc = new String(enc);

		byte[] bstmp = des.hex2byte(hexenc);
		byte[] dec = des.decode(bstmp, des.hex2byte(hexkey));
		String sResult = new String(dec);
		return sResult;
	}

	public static void main(String[] args) throws Exception {
		String s=DateUtils.format(new Date());
		String r = ClientEncrypt.cTimeEncode(s);
System.out.println("r="+r);
System.out.println("********");
r=ClientEncrypt.cTimeDecode(r);
System.out.println("r2="+r);
	}
}
