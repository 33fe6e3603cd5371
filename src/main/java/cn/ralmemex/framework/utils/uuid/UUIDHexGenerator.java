package cn.ralmemex.framework.utils.uuid;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 十六进制唯一主键生成器。
 * Every key is 32 lower-case hex characters (plus separators where noted):
 * <ul>
 * <li>generate / generate2: a random UUID, as its five groups (8-4-4-4-12) joined by the
 * separator, or with no separator at all;</li>
 * <li>generate3 / generate4: time-ordered, as the current time in milliseconds (12 hex), a
 * per-JVM counter (4 hex) and 64 random bits (16 hex), joined by the separator or with no
 * separator at all. Keys made later sort after earlier ones.</li>
 * </ul>
 * The separator is "" unless set.
 */
public class UUIDHexGenerator implements IdentifierGenerator {

	private static final SecureRandom random = new SecureRandom();

	private static final AtomicInteger counter = new AtomicInteger();

	// 分隔符
	private String separator = "";

	/**
	 * 随机UUID, 各段以分隔符连接
	 */
	public Serializable generate() throws Exception {
		String hex = randomHex();
		return new StringBuffer(36).append(hex.substring(0, 8)).append(separator)
				.append(hex.substring(8, 12)).append(separator)
				.append(hex.substring(12, 16)).append(separator)
				.append(hex.substring(16, 20)).append(separator)
				.append(hex.substring(20)).toString();
	}

	/**
	 * 随机UUID, 32位十六进制串
	 */
	public Serializable generate2() throws Exception {
		return randomHex();
	}

	/**
	 * 按时间排序的主键, 各段以分隔符连接
	 */
	public Serializable generate3() throws Exception {
		return timeHex(separator);
	}

	/**
	 * 按时间排序的主键, 32位十六进制串
	 */
	public Serializable generate4() throws Exception {
		return timeHex("");
	}

	/**
	 * 设置分隔符<br>
	 * @param separator
	 */
	public void setSeparator(String separator) {
		this.separator = separator;
	}

	private static String randomHex() {
		UUID uuid = UUID.randomUUID();
		return format(uuid.getMostSignificantBits(), 16) + format(uuid.getLeastSignificantBits(), 16);
	}

	private static String timeHex(String sep) {
		return format(System.currentTimeMillis(), 12) + sep
				+ format(counter.getAndIncrement() & 0xFFFF, 4) + sep
				+ format(random.nextLong(), 16);
	}

	/**
	 * 取value的低 digits 位十六进制数, 不足补0
	 */
	private static String format(long value, int digits) {
		String s = Long.toHexString(value);
		if (s.length() > digits) {
			return s.substring(s.length() - digits);
		}
		StringBuffer sb = new StringBuffer(digits);
		for (int i = s.length(); i < digits; i++) {
			sb.append('0');
		}
		return sb.append(s).toString();
	}
}
