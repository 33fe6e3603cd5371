package cn.ralmemex.framework.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 28: ClientEncrypt's DES hex round trips. */
public class ClientEncryptTest {

	@Test
	public void roundTrips() throws Exception {
		// 8 key bytes and 19 data bytes padded to 24: 16 and 48 hex digits
		String sent = ClientEncrypt.cTimeEncode("2024-05-06 07:08:09");
		assertTrue(sent, sent.matches("[0-9A-F]{16}\\|[0-9A-F]{48}"));
		assertEquals("2024-05-06 07:08:09", ClientEncrypt.cTimeDecode(sent));

		String enc = ClientEncrypt.encode("hello", "h6-key-1");
		assertEquals("hello", new String(DES2.doDecrypt(DES.hex2byte(enc), "h6-key-1".getBytes())));
	}
}
