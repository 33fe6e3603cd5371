/*
 * Factory that hands out a fresh MySqlCQuery on every createCQuery call.
 */
package cn.ralmemex.framework.po;

public class MySqlCQueryFactory implements CQueryFactory {
	/**
	 * 基本方法，返回一个MySqlCQuery
	 */
	public CQuery createCQuery() {
		return new MySqlCQuery();
	}
}
