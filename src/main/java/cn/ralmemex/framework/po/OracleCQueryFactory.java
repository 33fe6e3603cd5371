/*
 * Factory that hands out a fresh OracleCQuery on every createCQuery call.
 */
package cn.ralmemex.framework.po;

public class OracleCQueryFactory implements CQueryFactory {

	public CQuery createCQuery() {
		return new OracleCQuery();
	}

}
