/*
 * Builds named c3p0 connection pools from an XML file of db entries and registers them in
 * ConnectionHelper.hmExtendDb under each entry's name. initialize hands the ConfFile path to
 * initExtendDbXml. That method parses the property children of each named db element into a
 * Properties object in the shared static map. It then calls initDbPool, which turns every map
 * entry into a configured ComboPooledDataSource.
 */
package cn.ralmemex.framework.service;

import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.utils.PropertiesHelper;
import cn.ralmemex.framework.utils.XMLUtil;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExtendDBService implements Service {
	
	/**
	 * Maps a db name to its properties. This class only adds to it: a repeated load replaces
	 * same-named entries, and initDbPool builds new pools for every entry held.
	 */
	public static HashMap<String,Properties> hmExtendDbProperties = new HashMap<String,Properties>();
	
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
			try {
				// Parse and pool errors are logged here and not rethrown.
				initExtendDbXml(sConfFile);
			} catch (Exception e) {
				logger.error("扩展的数据源服务加载错误",e);
			}
		}
	}
	
	
	public void initExtendDbXml(String sConfFile) throws Exception {
		Document doc = XMLUtil.xmlFile2Documnet(sConfFile);
		// The double slash matches db elements at any depth below db-configuration.
		NodeList nl = XMLUtil.selectNodes(doc, "//db-configuration//db");
		for(int i=0; i<nl.getLength(); i++){
			Node nodeTmp = nl.item(i);
			if(nodeTmp instanceof Element){
				Element eDb = (Element)nodeTmp;
				String name =  eDb.getAttribute("name");
				// db elements without a name are skipped, since DOM getAttribute returns an empty
				// string for an absent attribute.
				if(name.length() > 0){
					// The second query uses a direct-child path. It matches only db elements
					// directly under db-configuration and merges the property children of all
					// elements sharing this name.
					NodeList nlPropertis = XMLUtil.selectNodes(doc, "//db-configuration/db[@name='"+name+"']/property");
					Properties properties = new Properties();
					for(int j=0; j<nlPropertis.getLength(); j++){
						Node nodePropertis = nlPropertis.item(j);
						if(nodePropertis instanceof Element){
							Element ePropertis = (Element)nodePropertis;
							String pName = ePropertis.getAttribute("name");
							String pValue =  ePropertis.getTextContent();
							// Properties with an empty name are dropped, values are trimmed, and a
							// repeated name keeps its last value.
							if(pName.length() > 0){
								properties.put(pName, pValue.trim());
							}
						}
					}
					hmExtendDbProperties.put(name,properties);
				}
			}
		}
		// Pools are built once all entries are read, from the whole static map rather than just
		// this file.
		initDbPool();
	}
	
	/**
	 * 初始化数据源
	 * @throws Exception
	 */
	private void initDbPool() throws Exception{
		for(Map.Entry<String, Properties> entry:hmExtendDbProperties.entrySet()){
			String key = entry.getKey();
			Properties properties = entry.getValue();
			String jdbcDriverClass = properties.getProperty("driver_class");
			String jdbcUrl = properties.getProperty("url");
			String user = properties.getProperty("username");
			String password = properties.getProperty("password");
			int minPoolSize = PropertiesHelper.getInt("min_size", properties, 1);
			int maxPoolSize  = PropertiesHelper.getInt("max_size", properties, 100);
			// The XML names map to c3p0 settings: timeout becomes the idle time in seconds, where
			// 0 keeps idle connections indefinitely, and a max_statements of 0 turns statement
			// caching off.
			int maxIdleTime = PropertiesHelper.getInt("timeout", properties, 0);
			int maxStatements = PropertiesHelper.getInt("max_statements", properties, 0);
			int acquireIncrement = PropertiesHelper.getInt("acquire_increment", properties, 1); 
			// An idle_test_period of 0 disables periodic testing of idle connections.
			int idleTestPeriod = PropertiesHelper.getInt("idle_test_period", properties, 0);   
			boolean autoCommitOnClose = PropertiesHelper.getBoolean("auto_commit_on_close", properties, false);
			ComboPooledDataSource cpds = new ComboPooledDataSource();
			cpds.setDriverClass(jdbcDriverClass);
			cpds.setJdbcUrl(jdbcUrl);
			cpds.setUser(user);
			cpds.setPassword(password);
			// min_size is also the initial size, so each pool starts with that many connections.
			cpds.setInitialPoolSize(minPoolSize);
			cpds.setMinPoolSize(minPoolSize);
			cpds.setMaxPoolSize(maxPoolSize);
			cpds.setAcquireIncrement(acquireIncrement);
			cpds.setMaxIdleTime(maxIdleTime);
			cpds.setMaxStatements(maxStatements);
			cpds.setIdleConnectionTestPeriod(idleTestPeriod);
			cpds.setAutoCommitOnClose(autoCommitOnClose);
			// The pool is registered under the same name as its Properties entry.
			ConnectionHelper.hmExtendDb.put(key, cpds);
		}
	}
	
	private static Logger logger = LogManager.getLogger(ExtendDBService.class
			.getName());
	
	/**
	 * Manual check: loads a fixed local file and takes a connection from one named pool. It sets
	 * autocommit off and releases the connection, then prints autocommit for that connection and
	 * for one from a second pool.
	 */
	public static void main(String args[]) throws Exception {
		ExtendDBService extendDBService = new ExtendDBService();
		String sConfFile = "E:\\Work\\EclipseProject\\demoapp\\FrameworkTest\\WebRoot\\WEB-INF\\extenddb.xml";
		extendDBService.initExtendDbXml(sConfFile);
		Connection con1 = ConnectionHelper.getConnection("fetion");
		con1.setAutoCommit(false);
		ConnectionHelper.finalRelease(con1);
		
		System.out.println(con1.getAutoCommit());
		Connection con2 = ConnectionHelper.getConnection("mobilead");
		System.out.println(con2.getAutoCommit());
	}

}
