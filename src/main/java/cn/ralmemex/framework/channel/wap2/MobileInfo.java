/*
 * Holds one static, initially empty list of charset name strings, shared process-wide.
 */
package cn.ralmemex.framework.channel.wap2;

import java.util.ArrayList;

public class MobileInfo
{
	public static ArrayList<String> UnSupportUTFCharset = new ArrayList<String>();
}
