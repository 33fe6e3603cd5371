/*
 * Sets up log4j and loads a bean configuration file. initConfigFile stores the part of the config
 * path before "WEB-INF" as the application context path, configures logging, and then passes the
 * file to BeanUtils. The initLog overloads read a properties or XML configuration from a path or a
 * URL, and they print failures instead of throwing them. main prints sample path and pattern
 * results.
 */
package cn.ralmemex.framework.utils;

import cn.ralmemex.framework.core.FrameworkConstant;
import cn.ralmemex.framework.po.BeanUtils;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * 初始化工具类
 * 
 * 
 */
public class InitTestTool {

	/**
	 * 加载配置文件 <br>
	 * 初始log4j,common可使用
	 * 
	 * @param fileName
	 *            xml文件名字
	 */
	public static void initConfigFile(String fileName, String logName) {
		// For E:\Work\EclipseProject\demo\DemoApp\WebRoot\WEB-INF\config.xml the context path
		// becomes everything up to and including "WebRoot\", as main prints. A path without
		// WEB-INF leaves FrameworkConstant.APP_CONTEXT_PATH unchanged.
		int k = fileName.indexOf("WEB-INF");
		if (k != -1) {
			FrameworkConstant.APP_CONTEXT_PATH = fileName.substring(0, k);
		}
		// Logging is configured before BeanUtils reads the bean file.
		initLog(logName);
		File file = new File(fileName);
		BeanUtils.initBeansMap(file);
	}

	public static void initLog(String logName) {
		try {
			String sLogPath = logName;
			System.out.println(sLogPath);
			Properties properties = new Properties();
			// Any failure, such as a missing file, is printed and swallowed, and configure is not
			// called, so log4j keeps its previous setup.
			properties.load(new FileInputStream(sLogPath));
			PropertyConfigurator.configure(properties);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * 
	 * @param logName
	 *            log配置文件的文件名
	 * @param type
	 *            <li>0：properties格式
	 *            <li>1：properties格式
	 *            <li>2：xml格式
	 */
	public static void initLog(String logName, int type) {
		try {
			// Only type 2 selects XML through DOMConfigurator. Types 0, 1 and any other value load
			// the file as properties.
			switch (type) {
			case 1:
				Properties properties = new Properties();
				properties.load(new FileInputStream(logName));
				PropertyConfigurator.configure(properties);
				break;
			case 2:

				DOMConfigurator.configure(logName);
				break;
			default:
				properties = new Properties();
				properties.load(new FileInputStream(logName));
				PropertyConfigurator.configure(properties);
				break;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static void initLog(URL url, int type) {
		try {
			switch (type) {
			case 1:
				Properties properties = new Properties();
				// The type choice is the same as in the path version, but the content is read from
				// the URL's stream.
				properties.load(url.openStream());
				PropertyConfigurator.configure(properties);
				break;
			case 2:
				DOMConfigurator.configure(url);
				break;
			default:
				properties = new Properties();
				properties.load(url.openStream());
				PropertyConfigurator.configure(properties);
				break;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static void main(String[] args) {
		String fileName = "E:\\Work\\EclipseProject\\demo\\DemoApp\\WebRoot\\WEB-INF\\config.xml";
		int k = fileName.indexOf("WEB-INF");
		System.out.println(fileName.substring(0, k));
		boolean b = Pattern.matches("TG_(.*?)_A_(.*?)", "TG_ABC_A_s");
		System.out.println(b);
		b = Pattern.matches("TG_(.*?)", "TG_ABC_dfa");
		System.out.println(b);
		System.out.println("TG_*".replaceAll("\\*", ".*?"));
		System.out.println("TG_*_K_*".replaceAll("\\*", ".*?"));
	}
}
