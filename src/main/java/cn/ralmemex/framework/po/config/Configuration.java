/*
 * Loads an XML configuration, copies each property element under the session-factory element into
 * a Properties object, and registers each mapping document it names, from the classpath or from
 * matching entries in a jar under the application context path. Mapping documents are parsed into
 * DOM and handed to KindBinder, which stores class metadata in the static BeanUtils.beansMap, so
 * loading also changes shared global state. After configuring, builderConnectionProvider decrypts
 * the credential properties in place and then builds the connection provider held in the Settings.
 * Each stream opened here is closed by the method that parses it.
 */
package cn.ralmemex.framework.po.config;

import cn.ralmemex.framework.cfg.Environment;
import cn.ralmemex.framework.cfg.Settings;
import cn.ralmemex.framework.connection.ConnectionProvider;
import cn.ralmemex.framework.connection.ConnectionProviderFactory;
import cn.ralmemex.framework.core.FrameworkConstant;
import cn.ralmemex.framework.encrypt.DES2;
import cn.ralmemex.framework.exception.FramewokException;
import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;
import cn.ralmemex.framework.utils.FileUtil;
import cn.ralmemex.framework.utils.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ORM配置类
 */
public class Configuration implements Serializable {

	/**
	 * Keyed by each property element's name attribute, so a later element with the same name
	 * overwrites an earlier one; decodeUserAndPassword also rewrites the credential entries here
	 * in place.
	 */
	private Properties properties = new Properties();
	/**
	 * Gets its connection provider only when builderConnectionProvider runs; before that it holds
	 * whatever a new Settings carries.
	 */
	private Settings settings = new Settings();

	/**
	 * 装载配置文件
	 * 
	 * @param configFile
	 *            配置文件
	 * @return
	 * @throws FramewokException
	 */
	public Configuration configure(File configFile) throws FramewokException {
		logger.info("configuring from file: " + configFile.getName());
		try {
			// The stream is opened here but closed by doConfigure in its finally block, whether
			// parsing succeeds or fails; the file's path string names the resource in error
			// messages.
			return doConfigure(new FileInputStream(configFile), configFile.toString());
		} catch (FileNotFoundException fnfe) {
			throw new FramewokException("could not find file: " + configFile, fnfe);
		}
	}

	/**
	 * 转换成Document对象
	 * 
	 * @param stream
	 * @param resourceName
	 * @return
	 * @throws FramewokException
	 */
	protected Configuration doConfigure(InputStream stream, String resourceName) throws FramewokException {
		Document doc;
		try {
				doc = XMLUtil.xmlFile2Documnet(stream);
		} catch (Exception e) {
			throw new FramewokException("Could not parse configuration: " + resourceName, e);
		} finally {
			// The stream is closed before the Document is bound, so it is released even if binding
			// later throws.
			try {
				stream.close();
			} catch (IOException ioe) {
				logger.warn("could not close input stream for: " + resourceName, ioe);
			}
		}
		return doConfigure(doc);
	}

	/**
	 * 解析配置文件内容，并作为内部属性保存
	 * 
	 * @param doc
	 * @return
	 * @throws FramewokException
	 */
	protected Configuration doConfigure(Document doc) throws FramewokException {
		Element sfNode = null;
		try {
			// The XPath starts with //, so the first session-factory element under a
			// hibernate-configuration element anywhere in the document is used.
			sfNode = XMLUtil.selectSingleElement(doc, "//hibernate-configuration/session-factory");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Properties are copied before mappings are parsed, so if a mapping fails below and the
		// exception propagates, the properties already read stay stored.
		addProperties(sfNode); // 添加属性
		parseSessionFactory(sfNode); // 解析映射关系
		logger.debug("properties: " + properties);

		return this;
	}

	/**
	 * 添加属性
	 * 
	 * @param parent
	 */
	private void addProperties(Element parent) {
		// getElementsByTagName searches all descendants, not only direct children, so property
		// elements nested at any depth under session-factory are copied.
		NodeList nodeList = parent.getElementsByTagName("property");
		Node nTmp = null;
		Element eTmp = null;

		for (int i = 0; i < nodeList.getLength(); i++) {
			nTmp = nodeList.item(i);
			eTmp = (Element) nTmp;
			String name = eTmp.getAttribute("name");
			// Surrounding whitespace in the element text is dropped; an element with no text
			// stores an empty string.
			String value = eTmp.getTextContent().trim();
			logger.debug(name + "=" + value);
			properties.setProperty(name, value);
		}
	}

	/**
	 * 解析hibernate映射文件
	 * 
	 * @param sfNode
	 * @throws FramewokException
	 */
	private void parseSessionFactory(Element sfNode) throws FramewokException {
		// Mappings are bound in document order, and the first failure stops the loop, leaving the
		// mappings already bound registered.
		NodeList nodeList = sfNode.getElementsByTagName("mapping");
		Node nTmp = null;
		Element eTmp = null;

		for (int i = 0; i < nodeList.getLength(); i++) {
			nTmp = nodeList.item(i);
			eTmp = (Element) nTmp;
			parseMappingElement(eTmp);
		}

	}

	/**
	 * 获取映文件添加到mappings
	 * 
	 * @param subelement
	 * @throws FramewokException
	 */
	protected void parseMappingElement(Element subelement) throws FramewokException {

		// DOM getAttribute returns an empty string for a missing attribute, so the trim-length
		// checks decide; resource wins when both are given, and a mapping with neither is ignored.
		String rsrc = subelement.getAttribute("resource");
		String jar = subelement.getAttribute("jar");

		if (rsrc != null && rsrc.trim().length() > 0) {
			logger.debug("<-" + rsrc);
			addResource(rsrc);
		} else if (jar != null && jar.trim().length() > 0) {
			logger.debug("<-" + jar);
			// The jar path is rewritten by FileUtil.pathChange and then prefixed with
			// FrameworkConstant.APP_CONTEXT_PATH, so it is resolved against the application
			// context rather than the working directory.
			jar = FrameworkConstant.APP_CONTEXT_PATH + FileUtil.pathChange(jar);
			addJar(new File(jar));
		}
	}

	/**
	 * 映射文件在类路径下
	 * 
	 * @param path
	 * @return
	 * @throws FramewokException
	 */
	public Configuration addResource(String path) throws FramewokException {
		logger.info("Reading mappings from resource: " + path);
		// The thread's context class loader is tried first and the loader of Environment second;
		// only when both return null is the resource reported as not found.
		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		InputStream rsrc = null;
		if (contextClassLoader != null) {
			rsrc = contextClassLoader.getResourceAsStream(path);
		}
		if (rsrc == null) {
			rsrc = Environment.class.getClassLoader().getResourceAsStream(path);
		}
		if (rsrc == null) {
			throw new FramewokException("Resource: " + path + " not found");
		}
		try {
			// addInputStream closes the stream; its error is rewrapped here so the message names
			// the resource path.
			return addInputStream(rsrc);
		} catch (FramewokException me) {
			throw new FramewokException("Could not read mappings from resource: " + path, me);
		}
	}

	/**
	 * 映射文件在jar包下
	 * 
	 * @param jar
	 * @return
	 * @throws FramewokException
	 */
	public Configuration addJar(File jar) throws FramewokException {
		logger.info("Searching for mapping documents in jar: " + jar.getName());
		JarFile jarFile = null;
		try {
			try {
				// If opening fails, jarFile stays null and the finally block skips closing it.
				jarFile = new JarFile(jar);
			} catch (IOException ioe) {
				throw new FramewokException("Could not read mapping documents from jar: " + jar.getName(), ioe);
			}
			Enumeration jarEntries = jarFile.entries();
			while (jarEntries.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) jarEntries.nextElement();
				System.out.println("===>" + ze.getName());
				// Only entries whose names end with .bind.xml are bound, so "a/User.bind.xml" is
				// read while "a/User.xml" is skipped; the first failing entry aborts the scan with
				// earlier entries already registered.
				if (ze.getName().endsWith(".bind.xml")) {
					logger.info("Found mapping document in jar: " + ze.getName());
					try {
						addInputStream(jarFile.getInputStream(ze));
					} catch (Exception e) {
						throw new FramewokException("Could not read mapping documents from jar: " + jar.getName(), e);
					}
				}
			}
		} finally {
			try {
				if (jarFile != null) {
					jarFile.close();
				}
			} catch (IOException ioe) {
				// A close failure is only logged, so it neither replaces an exception already
				// thrown nor discards the result.
				logger.error("could not close jar", ioe);
			}
		}

		return this;
	}

	/**
	 * 映射文件作为输入流传进来
	 * 
	 * @param xmlInputStream
	 * @return
	 * @throws FramewokException
	 */
	public Configuration addInputStream(InputStream xmlInputStream) throws FramewokException {

		try {
			// Parsing and binding share one try, so a failure in either, including a
			// FramewokException from KindBinder, is rewrapped with the same message.
			Document doc = XMLUtil.xmlFile2Documnet(xmlInputStream);
			add(doc);
			return this;
		} catch (Exception e) {
			throw new FramewokException("Could not parse mapping document in input stream", e);
		} finally {
			try {
				// The stream is closed here for every caller, so no caller can read it afterwards.
				xmlInputStream.close();
			} catch (IOException ioe) {
				logger.warn("Could not close input stream", ioe);
			}
		}

	}

	/**
	 * 将一个映射文件的Document对象添加到内部属性中
	 * @param doc
	 * @throws FramewokException
	 */
	protected void add(Document doc) throws FramewokException {
		// Results go into the static BeanUtils.beansMap rather than this object, so mappings are
		// shared across all Configuration instances.
		KindBinder.bindRoot(doc);
	}

	/************************** properties getter and setter *********************************/
	public Properties getProperties() {
		// The live object is returned, so a caller's changes affect what builderConnectionProvider
		// later reads.
		return properties;
	}

	public void setProperties(Properties properties) {
		// Replaces the whole property set; a later configure adds into the new object.
		this.properties = properties;
	}

	/**
	 * 打印出配置的所有属性
	 */
	public void printProperties() {

		// Properties exposes raw Object entries, hence the cast; order follows the hash table, not
		// the file.
		for (Object o : properties.entrySet()) {
			Map.Entry entry = (Map.Entry) o;

			logger.debug("key=" + entry.getKey() + " value=" + entry.getValue());
		}
	}

	/**
	 * 解密用户名和密码
	 * @throws FramewokException 
	 */
	public void decodeUserAndPassword() throws FramewokException {
		// cipher_fields selects which credentials are stored encrypted: username_password,
		// username or password, compared ignoring case; a missing, empty or other value leaves
		// both untouched.
		String cipherFields = properties.getProperty("cipher_fields");
		if(cipherFields!=null&&cipherFields.length()!=0){
			if("username_password".equalsIgnoreCase(cipherFields)){
				String user = properties.getProperty("hibernate.connection.username");
				String password = properties.getProperty("hibernate.connection.password");
				try {
					// Each value is read as hex into bytes, decrypted with the bytes of
					// FrameworkConstant.DES_KEY, and rebuilt as a String with the platform default
					// charset.
					user = new String(DES2.doDecrypt(DES2.hex2byte(user), FrameworkConstant.DES_KEY.getBytes()));
					password = new String(DES2.doDecrypt(DES2.hex2byte(password), FrameworkConstant.DES_KEY.getBytes()));
					// Both values are written only after both decryptions succeed, so a failure on
					// the password leaves the username still encrypted as well.
					properties.setProperty("hibernate.connection.username", user);
					properties.setProperty("hibernate.connection.password", password);
				} catch (Exception e) {
					// Any exception from hex parsing or decryption ends here as one
					// FramewokException.
					throw new FramewokException("解密失败");
				}
			}else if("username".equalsIgnoreCase(cipherFields)){
				String user = properties.getProperty("hibernate.connection.username");
				try {
					user = new String(DES2.doDecrypt(DES2.hex2byte(user), FrameworkConstant.DES_KEY.getBytes()));
					properties.setProperty("hibernate.connection.username", user);
				} catch (Exception e) {
					throw new FramewokException("解密失败");
				}
			}else if("password".equalsIgnoreCase(cipherFields)){
				String password = properties.getProperty("hibernate.connection.password");
				try {
					password = new String(DES2.doDecrypt(DES2.hex2byte(password), FrameworkConstant.DES_KEY.getBytes()));
					properties.setProperty("hibernate.connection.password", password);
				} catch (Exception e) {
					throw new FramewokException("解密失败");
				}
			}
		}
	}
	
	/**
	 * 建立链接池
	 * 
	 * @throws FramewokException
	 */
	public void builderConnectionProvider() throws FramewokException {
		// Decryption must come first because the factory reads the credentials from this same
		// Properties object; the encrypted values are overwritten, so this expects them still
		// encrypted and is meant to run once per loaded configuration.
		decodeUserAndPassword();
		ConnectionProvider connections = createConnectionProvider(properties);
		settings.setConnectionProvider(connections);
	}

	/**
	 * 创建链接池
	 * 
	 * @param properties
	 * @return
	 * @throws FramewokException
	 */
	public ConnectionProvider createConnectionProvider(Properties properties) throws FramewokException {
		// Uses the Properties passed in, which need not be this object's own field.
		return ConnectionProviderFactory.newConnectionProvider(properties);
	}

	/**
	 * Static, so it is initialized when the class loads, before any instance method logs through
	 * it.
	 */
	private static Logger logger = LogService.newInstance().getLogger(Configuration.class.getName());
	

	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

}
