/*
 * Builds a SQL query step by step: each chained call appends text to one shared CQExpPO. Filter
 * calls add ? placeholders and push the matching values onto its values list in the same order,
 * while order-by entries are kept apart and appended when the SQL is generated. The text grows in
 * call order, so a chain runs from select or from, through where and filters, to group. getSql
 * only returns the text. The getDynaBeanMap methods also create a CQuery through
 * CQueryFactoryTool, hand it the text, bind the values by position and run it on the caller's
 * connection.
 */
package cn.ralmemex.framework.po;

import cn.ralmemex.framework.type.NullType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 链式SQL生成器
 */
public class CQExp{
    public static final String ISNULL = "is null";
    public static final String NOTNULL = "is not null";
    public static final String EQ = "=";
    public static final String NOT_EQ = "<>";
    public static final String LIKE = "like";
    public static final String LESS = "<";
    public static final String LESS_EQ = "<=";
    public static final String GREATER = ">";
    public static final String GREATER_EQ = ">=";
    public static final String IN = "in";
    
	/**
	 * State that every CQExp in one chain shares; calls mutate it rather than copy it.
	 */
	private CQExpPO cqExpPO=new CQExpPO();

	public CQExp(){
	}

	/**
	 * Each chain method returns a new CQExp over the same CQExpPO, so earlier references in the
	 * chain also see later appends.
	 */
	public CQExp(CQExpPO cqExpPO){
		this.cqExpPO=cqExpPO;
	}
	
	public static CQExp instance(){
		return new CQExp();
	}

	public CQExp from(String tableNameCluase){
		// Appends to whatever text exists, so it belongs first on a fresh instance; select instead
		// takes the caller's whole select clause as is.
		cqExpPO.getSbSql().append("select * from ").append(tableNameCluase);
		return new CQExp(cqExpPO);
	}

	public CQExp select(String selectCluase){
		cqExpPO.getSbSql().append(selectCluase);
		return new CQExp(cqExpPO);
	}

	public CQExp where(){
		// 1=1 makes the where clause valid on its own and lets every later filter start with and,
		// whether or not any filter is emitted.
		cqExpPO.getSbSql().append(" where 1=1 ");
		return new CQExp(cqExpPO);
	}

	public CQExp where(String str){
		// The caller's text goes in as raw SQL with no bound values; later filters begin with a
		// space, so they stay separated from it.
		cqExpPO.getSbSql().append( " where 1=1 and ").append(str);
		return new CQExp(cqExpPO);
	}
	
	public CQExp str(String source) {
		// Pads the raw text with a space on each side, so str(" x ") appends "  x  ".
		cqExpPO.getSbSql().append(" ").append(source).append(" ");
		return new CQExp(cqExpPO);
	}
	
	public CQExp group(String source) {
		// Unlike order by, group by lands at the current end of the text, so it has to follow
		// every filter; order by still comes after it because generateSql adds it last.
		cqExpPO.getSbSql().append(" group by ").append(source);
		return new CQExp(cqExpPO);
	}
	
	public CQExp andStr(String source) {
		cqExpPO.getSbSql().append(" and ").append(source);
		return new CQExp(cqExpPO);
	}

	/**
	 * 如果字段为null或空，不生成子句
	 * 值为null时，对 = 和 <> 生成相应的 is null / is not null 子句
	 * @param fieldName
	 * @param operator
	 * @param value
	 * @return
	 */
	public CQExp filed(String fieldName, String operator,Object value) {
		// A null or empty field name drops both the clause and its value, which lets callers pass
		// null as the name to make a filter optional, as main does.
		if( fieldName == null || fieldName.equals("")) {
			//无此字段，不生成子句
			return new CQExp(cqExpPO);
		}
		// operator must not be null. For these two operators the value is neither read nor bound.
		if( operator.equals("is null") || operator.equals("is not null") ) {
			cqExpPO.getSbSql().append(" and ").append(fieldName).append(" ").append(operator);	
		}else if(operator.equals("in")) {
		    if( value != null ) {
		        // Java names object array classes with a [L prefix, so String[] and Integer[]
		        // match here. A primitive array such as int[] matches neither this test nor the
		        // Collection test and adds nothing.
		        if( value.getClass().getName().indexOf("[L")>=0 ) {
		            //如果是数组，则生成一个in数组列表
		            Object[] strs = (Object[])value;
		            // An empty array, like an empty collection below, emits no clause at all, so
		            // the in filter is dropped rather than matching no rows.
		            if( strs.length > 0) {
		                StringBuffer sb = new StringBuffer();
		                sb.append("(");
		                // Each element gets its own ? and is bound as its toString() text, so
		                // Integer[]{1,3} yields "in (?,?)" with values "1" and "3". A null element
		                // throws NullPointerException.
		                for(int i=0;i<=strs.length-1;i++) {
		                    //以参数方式绑定，防止SQL注入
		                    sb.append("?");
		                    cqExpPO.getValuesList().add(strs[i].toString());
		                    if( i < strs.length-1) {
		                        sb.append(",");
		                    }
		                }//end for
		                sb.append(")");					
		                cqExpPO.getSbSql().append(" and ").append(fieldName).append(" ").append(operator).append(" ").append(sb).append(" ");
		            }//end if strs.length>0
		        }else if(value instanceof Collection) {
		        
		            Collection col=(Collection)value;
		            if ( col !=null && col.size()>0 ) {
		                StringBuffer sb = new StringBuffer();
		                sb.append("(");
		                
		                int i=0;
		                for (Iterator iter = col.iterator(); iter.hasNext();) {
                            Object element = iter.next();
                            sb.append("?");
                            cqExpPO.getValuesList().add(element.toString());
                            // i counts elements so a comma follows every one but the last; three
                            // elements give (?,?,?).
                            if( i < col.size()-1 ) {
                                sb.append(",");
                            }
                            i++;
                        }
		                
		                sb.append(")");
		                
		                cqExpPO.getSbSql().append(" and ").append(fieldName).append(" ").append(operator).append(" ").append(sb).append(" ");
		            }
		        }//end if
		    }//end if ( value != null)
		}else{
			if( value == null ) {
				// With a null value, = becomes is null and <> becomes is not null, since comparing
				// with NULL is never true in SQL.
				if( operator.equals(EQ) ) {
					//对于字段 = null ，作为 is null 处理
					cqExpPO.getSbSql().append(" and ").append(fieldName).append(" ").append(" is null ");
				}else if(operator.equals(NOT_EQ)) {
					cqExpPO.getSbSql().append(" and ").append(fieldName).append(" ").append(" is not null ");
				}else{
					cqExpPO.getSbSql().append(" and ").append(fieldName).append(" ").append(operator).append(" ").append("? ");
					// Other operators still take a ? and a null entry, keeping the values in the
					// same count and order as the ? marks.
					cqExpPO.getValuesList().add(value);
				}
			}else{
				cqExpPO.getSbSql().append(" and ").append(fieldName).append(" ").append(operator).append(" ").append("? ");
				cqExpPO.getValuesList().add(value);
			}//end if value == null
		}//end if
		return new CQExp(cqExpPO);
	}


	public CQExp orderByAsc(String fieldName) {
		if( fieldName == null || fieldName.equals("")) {
			//无此字段，不生成排序
			return new CQExp(cqExpPO);
		}
		// The entry is stored, not appended: generateSql renders the list at the end in call
		// order, so orderByAsc may be called anywhere in the chain.
		cqExpPO.getOrderbyList().add(new CQExpOrderPO(fieldName,"asc"));
		return new CQExp(cqExpPO);
	}

	public CQExp orderByDesc(String fieldName) {
		if( fieldName == null || fieldName.equals("")) {
			//无此字段，不生成排序
			return new CQExp(cqExpPO);
		}
		cqExpPO.getOrderbyList().add(new CQExpOrderPO(fieldName,"desc"));
		return new CQExp(cqExpPO);
	}

	public DynaBeanMap getDynaBeanMap(String beanName,Connection con) throws SQLException{
		// Each run uses a fresh CQuery. The built state is not cleared, so calling again on the
		// same chain runs the same SQL with the same values.
		CQuery query=CQueryFactoryTool.createFactory().createCQuery();
		query.setCommand(generateSql(cqExpPO));
		judgeType(query,cqExpPO.getValuesList());
		return query.getDynaBeanMap(beanName,con);
	}

	public List getDynaBeanMapList(String beanName,Connection con) throws SQLException{
		CQuery query=CQueryFactoryTool.createFactory().createCQuery();
		query.setCommand(generateSql(cqExpPO));
		judgeType(query,cqExpPO.getValuesList());
		return query.getDynaBeanMapList(beanName,con);
	}

	public ComboPager getDynaBeanMapComboPager(String beanName, Pager yourPager, Connection con) throws SQLException{
		CQuery query=CQueryFactoryTool.createFactory().createCQuery();
		query.setCommand(generateSql(cqExpPO));
		judgeType(query,cqExpPO.getValuesList());
		return query.getDynaBeanMapComboPager(beanName,yourPager,con);
	}

	public String getSql(){
		return generateSql(cqExpPO);
	}

	private String generateSql(CQExpPO cqExpPO){
		StringBuffer sb = new StringBuffer();
		if( cqExpPO.getValuesList().size() > 0) {
			sb.append(cqExpPO.getSbSql());
		}else{
			sb.append(cqExpPO.getSbSql());
		}//end if valueslist >0
		
		// Entries are joined in insertion order: orderByAsc("aaa") then orderByDesc("bbb") give "
		// order by aaa asc ,bbb desc ".
		if( cqExpPO.getOrderbyList().size() > 0 ) {
			sb.append(" order by ");
			int i=0;
			for (Iterator iterator = cqExpPO.getOrderbyList().iterator(); iterator.hasNext();) {
				CQExpOrderPO cqExpOrderPO = (CQExpOrderPO) iterator.next();

				if( cqExpOrderPO.getOrderType().equals("asc") ) {
					sb.append(cqExpOrderPO.getFieldName()).append(" asc ");
				}else{
					sb.append(cqExpOrderPO.getFieldName()).append(" desc ");
				}

				if( i < cqExpPO.getOrderbyList().size()-1) {
					sb.append(",");
				}

				i++;
			}

		}
		return sb.toString();
	}

	/**
	 * Parameter indices start at 1, matching the nth ? in the text. The java.sql Date, Time and
	 * Timestamp checks must stay ahead of java.util.Date, since they are subclasses of it. A plain
	 * java.util.Date is sent as a Timestamp of the same milliseconds, and a null, such as the value
	 * of a like or < filter on null, as SQL NULL.
	 */
	private void judgeType(CQuery query,ArrayList paramValues) throws SQLException{
		int j=1;
		for (Iterator iter = paramValues.iterator(); iter.hasNext();) {
			Object oo = iter.next();
			if (oo instanceof Integer) {
				query.setInt(j++, ((Integer) oo).intValue());
			}else if (oo instanceof String) {
				query.setString(j++, (String) oo);
			}else if (oo instanceof Double) {
				query.setDouble(j++, ((Double) oo).doubleValue());
			}else if (oo instanceof Float) {
				query.setFloat(j++, ((Float) oo).floatValue());
			}else if (oo instanceof Long) {
				query.setLong(j++, ((Long) oo).longValue());
			}else if (oo instanceof Boolean) {
				query.setBoolean(j++, ((Boolean) oo).booleanValue());
			}else if (oo instanceof Short) {
				query.setShort(j++, ((Short) oo).shortValue());
			}else if (oo instanceof java.sql.Date) {
				query.setDate(j++, (java.sql.Date) oo);
			}else if (oo instanceof java.sql.Time) {
				query.setTime(j++, (java.sql.Time) oo);
			}else if (oo instanceof java.sql.Timestamp) {
				query.setTimestamp(j++, (java.sql.Timestamp) oo);
			}else if (oo instanceof java.util.Date) {
				query.setTimestamp(j++, new java.sql.Timestamp(((java.util.Date) oo).getTime()));
			}else if (oo == null || oo instanceof NullType) {
				query.setNull(j++, java.sql.Types.NULL);
			}else if (oo instanceof Object) {
				query.setObject(j++, oo);
			}else if (oo instanceof Byte) {
				query.setString(j++, (String) oo);
			}else if (oo instanceof java.math.BigDecimal) {
				query.setBigDecimal(j++, (java.math.BigDecimal) oo);
			}//end if instanceof
		}//end for
	}//end judgeType(

	/**
	 * Prints generated SQL. In the first chain, from gives "select * from MyTalbe" and where adds
	 * " where 1=1 ". The aaa filter is skipped because its name is passed as null. The bbb filter
	 * adds " and bbb = ? " with value "a". The order list adds " order by aaa asc ,bbb desc ".
	 */
	public static void main(String[] args){
	    String field1="aaa";
	    String field2="bbb";
	    
	    Integer value1=null;
	    String value2="a";


	    
		String sql=CQExp.instance().from("MyTalbe").where().
								filed(value1==null?null:field1,EQ,value1).
								filed(value2==null?null:field2,EQ,value2).
								orderByAsc("aaa").
								orderByDesc("bbb").getSql();
		System.out.println(sql);




		String[] strs=new String[]{};
		Integer[] is=new Integer[]{new Integer(1),new Integer(3)};
		Vector v=new Vector();
		
		// Here str(" x ") adds "  x  " and the in filter on the empty Vector adds nothing.
		// filed("1","=","1") adds " and 1 = ? " with a bound "1".
		sql=CQExp.instance().select("select * from mytable")
		                    .str(" x ")
		                    .where()
		                    .filed(value1==null?null:field1,EQ,value1)
		                    .filed(value2==null?null:field2,LIKE,value2)
		                    .filed(value2==null?null:field2,IN,v)
		                    .filed("1","=","1")
							.orderByAsc("aaa")
							.orderByDesc("bbb")
							.getSql();
		System.out.println(sql);
		System.out.println(strs.getClass());//class [Ljava.lang.String;
		System.out.println(strs.getClass().getName());//[Ljava.lang.String;
		System.out.println(is.getClass());//class [Ljava.lang.Integer;
		
		for (int i = 0; i < is.length; i++) {
            System.out.println(is[i].toString());
        }
		
		if (v instanceof Collection){//true
		    System.err.println("ok");
		    
		}
		

		
		// The null value on 字段1 turns into " and 字段1  is null " with nothing bound.
		sql=CQExp.instance().select("select * from mytable").where().
								filed("字段1",EQ,value1).
								filed("字段2",EQ,value2).getSql();
		System.out.println(sql);
		// With is null and is not null the values are ignored, so "a" is not bound either.
		sql=CQExp.instance().select("select * from mytable").where().
								filed("字段1","is null",value1).
								filed("字段2","is not null",value2).getSql();
		System.out.println(sql);


	}
}
