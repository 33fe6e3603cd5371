/*
 * Loads error-code-to-text pairs from a UTF-8 properties file into one static Properties table
 * shared by every instance. Lookups go through the static getMessage. initialize reads the file
 * only when StartService is "true". Each loaded file is merged over the table, so a key in a later
 * file replaces the same key from an earlier one.
 */
package cn.ralmemex.framework.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * 消息服务
 * <br>从ConfFile指定的UTF-8编码的.properties文件加载 错误代码=消息文本,
 * 文本作为MessageFormat的模式使用({0}为字段名,{1},{2}为规则参数;单引号须写成两个)
 * 
 * <pre>
 * &lt;Service id="message" classname="cn.ralmemex.framework.service.MessageService"&gt;
 * 	&lt;Param name="StartService" value="true"/&gt;
 * 	&lt;Param name="ConfFile" value="/WEB-INF/config/messages.properties"/&gt;
 * &lt;/Service&gt;
 * </pre>
 */
public class MessageService implements Service {

	/**
	 * 已加载的消息,每次加载的文件追加到其中
	 */
	private static Properties messages = new Properties();

	public void destory() throws Exception {

	}

	public String getName() {
		return null;
	}

	@SuppressWarnings("unchecked")
	public void initialize(HashMap paraMap) {
		String sStartService = (String) paraMap.get("StartService");
		String sConfFile = (String) paraMap.get("ConfFile");
		if (sStartService.equalsIgnoreCase("true")) {
			Reader reader = null;
			try {
				// The reader decodes as UTF-8 because Properties.load(InputStream) would read the
				// bytes as ISO-8859-1 and garble Chinese text.
				reader = new InputStreamReader(new FileInputStream(new File(sConfFile)), "UTF-8");
				// Loading into a fresh Properties first means a file that fails partway adds
				// nothing, since putAll is skipped.
				Properties properties = new Properties();
				properties.load(reader);
				messages.putAll(properties);
			} catch (Exception e) {
				// A missing or unreadable file is only logged, and the keys loaded before stay
				// available.
				logger.error("消息服务加载错误", e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * 取消息文本
	 * 
	 * @param key
	 *            错误代码
	 * @return 消息文本,未定义的key返回key本身,从不返回null
	 */
	public static String getMessage(String key) {
		// String.valueOf turns a null key into "null", so getProperty is never handed null.
		String message = messages.getProperty(String.valueOf(key));
		return message == null ? String.valueOf(key) : message;
	}

	private static Logger logger = LogManager.getLogger(MessageService.class
			.getName());
}
