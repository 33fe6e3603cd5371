package cn.ralmemex.framework.fileserver;

/**
 * 表单参数。
 * One plain (non-file) field of a multipart form: its name and its value, already converted to
 * the request's charset. UploadUtils collects them and UpdateFileParse looks them up by key.
 */
public class FormParam {

	// 参数名
	private String key = null;

	// 参数值
	private String value = null;

	/**
	 * 得到参数名
	 * 
	 * @return
	 */
	public String getKey() {
		return key;
	}

	/**
	 * 设置参数名
	 * 
	 * @param key
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * 得到参数值
	 * 
	 * @return
	 */
	public String getValue() {
		return value;
	}

	/**
	 * 设置参数值
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
