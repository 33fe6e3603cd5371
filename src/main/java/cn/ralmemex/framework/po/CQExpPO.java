/*
 * Mutable state shared by a CQExp chain: the SQL text built so far, the values to bind in the
 * order their ? marks appear, and the order-by entries rendered last. Getters return the live
 * objects that callers append to.
 */
package cn.ralmemex.framework.po;

import java.util.ArrayList;

public class CQExpPO {
	private StringBuffer sbSql = new StringBuffer();
	private ArrayList<Object> valuesList=new ArrayList<Object>();
	private ArrayList<CQExpOrderPO> orderbyList=new ArrayList<CQExpOrderPO>();

	public ArrayList<CQExpOrderPO> getOrderbyList() {
		return orderbyList;
	}
	public void setOrderbyList(ArrayList<CQExpOrderPO> orderbyList) {
		this.orderbyList = orderbyList;
	}
	public StringBuffer getSbSql() {
		return sbSql;
	}
	public void setSbSql(StringBuffer sbSql) {
		this.sbSql = sbSql;
	}
	public ArrayList<Object> getValuesList() {
		return valuesList;
	}
	public void setValuesList(ArrayList<Object> valuesList) {
		this.valuesList = valuesList;
	}
}
