package cn.ralmemex.framework.utils;

/**
 * <p>
 * 解决中文乱码
 * </p>
 */
public class CharsetConvert {

    /**
     * 将数据库ISO字符转为中文
     * @param source ISO字符串
     * @return 中文
     * @throws Exception 错误
     */
    public static String ISOToGBK(String source) throws Exception {
        String result = null;
        if (source == null) {
            return null;
        }
        // Reverses an ISO-8859-1 decode. Each char maps back to its original byte, and the bytes
        // are then decoded as GBK. Only chars up to U+00FF map back to a single byte.
        result = new String(source.getBytes("iso-8859-1"), "gbk");
        return result;
    }
    /**
     * 将数据库ISO字符转为UTF8
     * @param source 字符串
     * @return 中文
     * @throws Exception 错误
     */
    public static String ISOToUTF8(String source) throws Exception {
        String result = null;
        if (source == null) {
            return null;
        }
        // Same as ISOToGBK, but the recovered bytes are decoded as UTF-8.
        result = new String(source.getBytes("iso-8859-1"), "utf-8");
        return result;
    }
    /**
     * 将字符串转为ISO数据库格式
     * @param source UTF8字符串
     * @return 将UTF8字符转为ISO数据库格式
     * @throws Exception 错误
     */
    public static String UTF8ToISO(String source) throws Exception {
        String result = null;
        if (source == null) {
            return null;
        }
        // This is the reverse of ISOToUTF8. The UTF-8 bytes are stored one per char so they pass
        // through ISO-8859-1 storage, e.g. 中 becomes three chars.
        result = new String(source.getBytes("utf-8"), "iso-8859-1");
        return result;
    }
    /**
     * 将UTF8字符转为中文
     * @param source UTF8字符串
     * @return 中文
     * @throws Exception 错误
     */
    public static String UTF8ToGBK(String source) throws Exception {
        String result = null;
        if (source == null) {
            return null;
        }
        result = new String(source.getBytes("utf-8"), "gbk");
        return result;
    }
    /**
     * 将中文转UTF8
     * @param source 原字符
     * @return utf8字符串
     * @throws Exception 错误
     */
    public static String GBKToUTF8(String source) throws Exception {
        String result = null;
        if (source == null) {
            return null;
        }
        result = new String(source.getBytes("gbk"), "utf-8");
        return result;
    }
    /**
     * 将中文转ISO格式
     * @param source 原字符
     * @return iso字符串
     * @throws Exception 错误
     */
    public static String GBKToISO(String source) throws Exception {
        String result = null;
        if (source == null) {
            return null;
        }
        result = new String(source.getBytes("gbk"), "iso-8859-1");
        return result;
    }
    /**
     * 将ISO转为指定编码中文字符
     * @param source iso字符串
     * @param sCharset gbk、utf-8
     * @return 指定编码中文字符串
     * @throws Exception 转化异常
     */
    public static String isoTo(String source, String sCharset) throws Exception
    {
    	if (source == null)
    		return null;
    	// Charset names are matched case-insensitively, and any other name returns the source
    	// unchanged. A null sCharset throws here when the source is non-null.
    	if (sCharset.equalsIgnoreCase("utf-8") || sCharset.equalsIgnoreCase("utf8"))
    		return ISOToUTF8(source);
    	else if (sCharset.equalsIgnoreCase("gbk") || sCharset.equalsIgnoreCase("gb2312"))
    		return ISOToGBK(source);
    	else
    		return source;
    }
}
