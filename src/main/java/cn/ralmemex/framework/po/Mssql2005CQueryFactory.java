/*
 * Hands out a new Mssql2005CQuery for each createCQuery call.
 */
package cn.ralmemex.framework.po;

public class Mssql2005CQueryFactory implements CQueryFactory {
   public CQuery createCQuery() {
       return new Mssql2005CQuery();
   }
}
