/*
 * Hands out a new MssqlCQuery for each createCQuery call.
 */
package cn.ralmemex.framework.po;

public class MssqlCQueryFactory implements CQueryFactory{

	@Override
	public CQuery createCQuery() {
		return new MssqlCQuery();
	}

}
