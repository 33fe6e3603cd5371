/*
 * Fills ${name} placeholders in a string from a map. Each placeholder is replaced by the map's
 * value for the name between the braces, and missing or null values become empty text. The
 * replaceReg argument does not change the pattern that is used.
 */
package cn.ralmemex.framework.utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateUtils {
	
	private final static String replaceStr = "${}";
	
	public static String replace(String source,HashMap hmValues,String replaceReg){
		String regex = "\\$\\{.*?\\}";
		// only the ${} placeholder form is supported
		if(!"${}".equals(replaceReg)){
		}
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(source);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String stmp = m.group();
			// For "${v}" the key is "v": two characters are dropped from the front and the closing
			// brace from the end.
			String keyName = stmp.substring(2, stmp.length() - 1);
			Object obj = hmValues.get(keyName);
			if (obj == null)
				obj = "";
			// quoteReplacement stops a $ or \ in a value from being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(obj.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
};
	
	public static String replace(String source,HashMap hmValues){
		return replace(source,hmValues,replaceStr);
};

public static void main(String[] args) {
	String str = "abcd${v}中我";
	HashMap hm = new HashMap();
	hm.put("v", "替换的数据");
	String r = replace(str,hm);
	System.out.println(r);
}

}
