package cn.ralmemex.framework.po;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条SQL语句的表名、列名和绑定值。
 * paramNames and values are filled in pairs by BeanUtils.getBindParamValuesBeans, so the nth
 * value belongs to the nth column. The getters return the live lists.
 */
public class BindParamValuesBean {
	private String tableName = null;

	private List paramNames = new ArrayList();//column names

	private ArrayList values = new ArrayList();//values in column order

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public List getParamNames() {
		return paramNames;
	}

	public void setParamNames(List paramNames) {
		this.paramNames = paramNames;
	}

	public ArrayList getValues() {
		return values;
	}

	public void setValues(ArrayList values) {
		this.values = values;
	}
}
