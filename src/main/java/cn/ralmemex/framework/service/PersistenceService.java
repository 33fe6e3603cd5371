/*
 * Loads persistence bean definitions from the ConfFile path, switches the framework to JDBC
 * transactions, and selects the query dialect for CQueryFactoryTool from the dbtype name.
 */
package cn.ralmemex.framework.service;

import cn.ralmemex.framework.core.FrameworkConstant;
import cn.ralmemex.framework.po.BeanUtils;
import cn.ralmemex.framework.po.CQueryFactory;
import cn.ralmemex.framework.po.CQueryFactoryTool;

import java.io.File;
import java.util.HashMap;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class PersistenceService implements Service {

	public void destory() throws Exception {

	}

	public String getName() {
		return null;
	}

	@SuppressWarnings("unchecked")
	public void initialize(HashMap paraMap) {
		String sStartService = (String) paraMap.get("StartService");
		String sConfFile = (String) paraMap.get("ConfFile");
		String sdbtype = (String)paraMap.get("dbtype");
		File file = null;
		if (sStartService.equalsIgnoreCase("true")) {
			try {				
				// ConfFile is used as given, not joined onto the application context path.
				file = new File(sConfFile);			
				BeanUtils.initBeansMap(file);
				FrameworkConstant.TRANSACTION_TYPE =FrameworkConstant.TRANSACTION_TYPE_JDBC;
				// Runs only after the beans have loaded. A missing dbtype throws here; it is
				// logged like any other failure, and settings already made stay in place.
				setDbType(sdbtype);
			}catch (Exception e) {
				logger.error("持久层 加载错误", e);
			}
		}
	}

	/**
	 * Names match case-insensitively, so cquery_type_mysql_5 selects MYSQL_5. An unknown name
	 * leaves DB_TYPE unchanged.
	 */
	private void setDbType(String sdbtype){
		if(sdbtype.equalsIgnoreCase("CQUERY_TYPE_ORACLE_10G")){
			CQueryFactoryTool.DB_TYPE = CQueryFactory.CQUERY_TYPE_ORACLE_10G;
		}else if(sdbtype.equalsIgnoreCase("CQUERY_TYPE_MSSQL_2000")){
			CQueryFactoryTool.DB_TYPE = CQueryFactory.CQUERY_TYPE_MSSQL_2000;
		}else if(sdbtype.equalsIgnoreCase("CQUERY_TYPE_MSSQL_2005")){
			CQueryFactoryTool.DB_TYPE = CQueryFactory.CQUERY_TYPE_MSSQL_2005;
		}else if(sdbtype.equalsIgnoreCase("CQUERY_TYPE_SYBASE")){
			CQueryFactoryTool.DB_TYPE = CQueryFactory.CQUERY_TYPE_SYBASE;
		}else if(sdbtype.equalsIgnoreCase("CQUERY_TYPE_MYSQL_5")){
			CQueryFactoryTool.DB_TYPE = CQueryFactory.CQUERY_TYPE_MYSQL_5;
		}
	}

	private static Logger logger = LogManager.getLogger(PersistenceService.class
			.getName());
}
