/*
 * Holds the description of one bean: its name, table name, lists of field and primary-key names, a
 * property map and an increasementColumn map. Every collection starts empty, and the getters hand
 * back the live objects for callers to fill. clone builds a copy that shares some of these
 * collections.
 */
package cn.ralmemex.framework.po;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 该类是Bean信息描述类
 */
public class BeanInfoBean{
	private String beanName = null;//the bean's name
	private String tableName = null;//the bean's table name

	private ArrayList fields = new ArrayList();//the bean's fields name
	private ArrayList primaryKeys = new ArrayList();//the bean's primary key

	private HashMap propertyMap = new HashMap();
	private HashMap increasementColumn = new HashMap();

	public HashMap getIncreasementColumn() {
		return this.increasementColumn;
	}

	public void setIncreasementColumn(HashMap increasementColumn) {
		this.increasementColumn = increasementColumn;
	}

	/**
	 * With this constructor tableName stays null until setTableName is called.
	 */
	public BeanInfoBean(String beanName) {
		this.beanName = beanName;
	}

	public BeanInfoBean(String beanName, String tableName) {
		this.beanName = beanName;
		this.tableName = tableName;
	}
	
	public ArrayList getFields() {
		return fields;
	}
	public void setFields(ArrayList fields) {
		this.fields = fields;
	}
	public ArrayList getPrimaryKeys() {
		return primaryKeys;
	}
	public void setPrimaryKeys(ArrayList primaryKeys) {
		this.primaryKeys = primaryKeys;
	}

	public String getBeanName() {
		return this.beanName;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public String getTableName() {
		return this.tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public HashMap getPropertyMap() {
		return propertyMap;
	}
	public void setPropertyMap(HashMap propertyMap) {
		this.propertyMap = propertyMap;
	}

	/**
	 * The fields list and increasementColumn map are shallow-copied, so adding to them on the copy
	 * leaves this bean alone. primaryKeys and propertyMap are the same objects in both beans, so
	 * edits through either show in the other.
	 */
	protected Object clone() throws CloneNotSupportedException {
		BeanInfoBean bib = new BeanInfoBean(this.beanName);
		bib.setFields((ArrayList)fields.clone());

		bib.setIncreasementColumn((HashMap)increasementColumn.clone());
		bib.setPrimaryKeys(primaryKeys);
		bib.setPropertyMap(propertyMap);
		bib.setTableName(tableName);
		
		return bib;
	}
}
