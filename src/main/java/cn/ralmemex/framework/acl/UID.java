/*
 * Composite key of two objects with value equality, usable in hash-based collections. equals
 * compares the parts pairwise and treats two nulls as equal. hashCode is built only from the
 * parts' hashes, so equal UIDs always hash alike.
 */
package cn.ralmemex.framework.acl;

import java.io.Serializable;
import java.util.HashSet;

/**
 * 唯一ID标记
 */
public class UID implements Serializable {
	private Object key1 = null;

	private Object key2 = null;

	public UID(Object k1, Object k2) {
		key1 = k1;
		key2 = k2;
	}

	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof UID)) {
			return false;
		}
		UID u = (UID) obj;
		// The == test covers the case where both parts are null; the null check on key1 avoids
		// calling equals on null.
		if ((key1 == u.getKey1() || key1 != null && key1.equals(u.getKey1()))
				&& (key2 == u.getKey2() || key2 != null && key2.equals(u.getKey2()))) {
			return true;
		}
		return false;
	}

	public int hashCode() {
		if (key1 == null) {
			return key2 == null ? 0 : key2.hashCode();
		} else if (key2 == null) {
			return key1.hashCode();
		} else {
			// XOR is symmetric, so UID("a","b") and UID("b","a") share a hash but are not equal;
			// two equal parts XOR to 0.
			return key1.hashCode() ^ key2.hashCode();
		}
	}

	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("UID: ");
		sbuf.append("[key1=" + key1 + ";");
		sbuf.append("key2=" + key2 + "]");
		return sbuf.toString();
	}

	public Object getKey1() {
		return key1;
	}

	public Object getKey2() {
		return key2;
	}

	/**
	 * Adding an equal UID twice leaves the set with size 1, and contains on a fresh equal UID
	 * prints true.
	 */
	public static void main(String[] args) {
		HashSet hs = new HashSet();
		hs.add(new UID("123", "345"));
		hs.add(new UID("123", "345"));
		System.out.println(hs.size() + " " + hs.toString());
		System.out.println(hs.contains(new UID("123", "345")));
	}
}
