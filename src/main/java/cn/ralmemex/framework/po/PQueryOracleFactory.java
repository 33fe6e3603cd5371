/*
 * Supplies the Oracle query type: each call returns a new PQueryOracle.
 */
package cn.ralmemex.framework.po;

public class PQueryOracleFactory implements PQueryFactory{

	public PQuery createPQuery(){
		return new PQueryOracle();
	}
	
}
