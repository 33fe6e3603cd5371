/*
 * Maps JavaBeans to table rows and runs insert, update and delete statements for them over JDBC,
 * using the static beansMap registry that links a fully qualified class name to its table, column
 * mappings and sequence column. Each operation first reads the bean's mapped properties by
 * introspection into a BindParamValuesBean of parallel column-name and value lists. It then builds
 * SQL text with one ? per column and binds the values in list order through setRightType. Both
 * update methods introspect the condition and values beans on two MyThread workers and join both
 * before building SQL. The SQL shape depends on CQueryFactoryTool.DB_TYPE: Oracle inserts can draw
 * keys from sequences, while single-row inserts on other databases read back generated keys.
 */
package cn.ralmemex.framework.po;

import cn.ralmemex.framework.cfg.Settings;
import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.exception.FramewokException;
import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;
import cn.ralmemex.framework.po.config.Configuration;
import cn.ralmemex.framework.utils.FormatUtil;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 * Property Object Utils
 * 
 */
public class BeanUtils {
	
	/**
	 * Shared by every call to initBeansMap, which configures it from a file, asks it to build its
	 * connection provider and then reads its settings.
	 */
	private static Configuration configuration = new Configuration();
	
	/**
	 * Registry keyed by the fully qualified class name, the same key that getBindParamValuesBeans,
	 * getSequenceName and the XML formatters look up with obj.getClass().getName(). A class with
	 * no entry gets no table name from getBindParamValuesBeans and empty output from the
	 * formatters.
	 */
	public static HashMap<String,BeanInfoBean> beansMap = new HashMap<String,BeanInfoBean>();
	
	public static void initBeansMap(File configFile) {
		try {
			// The order matters: the connection provider is built only after the file is read, and
			// the settings are fetched afterwards and handed to ConnectionHelper for later
			// connection calls. Any exception is printed and swallowed, so a caller cannot tell
			// from this method whether setup succeeded.
			configuration.configure(configFile);
			
			
			configuration.builderConnectionProvider();
			
			Settings settings = configuration.getSettings();
			
			
			ConnectionHelper.setSettings(settings);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	public static void testInitBeansMap() {
		
		// Registers three fixed mappings in code instead of from a file. Each key must equal
		// getClass().getName() of the bean being saved, or lookups miss it.
		BeanInfoBean bib = new BeanInfoBean("com.fjkind.framework.po.TestBean", "TEST_BEAN");
		bib.setTableName("TEST_BEAN");

		HashMap<String, FieldInfoBean> propertyMap = new HashMap<String, FieldInfoBean>();
		propertyMap.put("id", new FieldInfoBean("id","ID"));
		propertyMap.put("name", new FieldInfoBean("name","NAME"));
		propertyMap.put("birthday", new FieldInfoBean("birthday","Birthday"));
		propertyMap.put("joinday", new FieldInfoBean("joinday","Joinday"));
		propertyMap.put("price", new FieldInfoBean("price","Price"));

		bib.setPropertyMap(propertyMap);
		
		// The increasement map is keyed by column name: getSequenceName appends this key, ID, to
		// the insert's column list and returns SEQ_ID as the sequence to draw from.
		HashMap<String, FieldInfoBean> increasementColumn = new HashMap<String, FieldInfoBean>();
		FieldInfoBean fib = new FieldInfoBean("id","ID");
		fib.setIsIncreasement(true);
		fib.setSequenceName("SEQ_ID");
		increasementColumn.put("ID", fib);
		
		bib.setIncreasementColumn(increasementColumn);
		beansMap.put("com.fjkind.framework.po.TestBean", bib);
		
		bib = new BeanInfoBean("com.test.msql.Categories", "Categories");
		bib.setTableName("Categories");

		propertyMap = new HashMap<String, FieldInfoBean>();
		propertyMap.put("categoryId", new FieldInfoBean("categoryId","CategoryID"));
		propertyMap.put("categoryName", new FieldInfoBean("categoryName","CategoryName"));
		propertyMap.put("description", new FieldInfoBean("description","Description"));
		propertyMap.put("picture", new FieldInfoBean("picture","Picture"));

		bib.setPropertyMap(propertyMap);
		beansMap.put("com.test.msql.Categories", bib);
		
		bib = new BeanInfoBean("com.test.msql.MyTable", "MyTable");
		bib.setTableName("MyTable");

		propertyMap = new HashMap<String, FieldInfoBean>();
		propertyMap.put("uid", new FieldInfoBean("uid","uid"));
		propertyMap.put("uname", new FieldInfoBean("uname","uname"));
		propertyMap.put("uadd", new FieldInfoBean("uadd","uadd"));

		bib.setPropertyMap(propertyMap);
		beansMap.put("com.test.msql.MyTable", bib);
		
	}
	
	public static void main(String[] args) throws Exception {
	}
	
	/**
	 * Deletes the rows matching the non-null mapped properties of the bean.
	 * @param con
	 * @param values
	 * @return
	 * @throws Exception
	 */
	public int getDelMethod(Connection con,Object values)throws Exception {
		String sql = null;
		BindParamValuesBean bpvbValues = null;

		try {
			// flag false drops null properties, so only set properties become where conditions; a
			// bean with none of its mapped properties set yields a delete with no where clause,
			// which matches every row of the table.
			bpvbValues = getBindParamValuesBeans(values,false);
		
			sql = getDelSql(bpvbValues).toString();
			logger.debug(">>sql=" + sql);
			StringBuffer sbReturnAutoKeyValue = new StringBuffer();
			return executeDel(con,sql,bpvbValues,sbReturnAutoKeyValue);
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * 插入一个bean，使用序列
	 * @param values
	 * @return
	 * @throws Exception
	 */
	public int getInsertMethod(Connection con,Object values,boolean flag,StringBuffer sbReturnAutoKeyValue) throws Exception {
		// Shorthand that tries the bean's sequence column on Oracle and applies no SequenceFormat.
		return getInsertMethod(con, values, flag, sbReturnAutoKeyValue, true,null);
	}
	
	/**
	 * 插入一个bean，生成的键值追加到 sbReturnAutoKeyValue
	 * @param values
	 * @return
	 * @throws Exception
	 */
	public int getInsertMethod(Connection con,Object values,boolean flag,StringBuffer sbReturnAutoKeyValue,boolean isUseSequence,SequenceFormat sequenceFormat) throws Exception {
		String sql = null;
		BindParamValuesBean bpvbValues = null;

		try {
			bpvbValues = getBindParamValuesBeans(values, flag);
			
			//-- init ID
			long sequenceValue = -1;
			// Only Oracle with isUseSequence enters the sequence paths; any other database or
			// setting uses a plain insert over the bound columns. Example with the TEST_BEAN
			// mapping and no format: when the caller supplies a buffer, the next SEQ_ID value, say
			// 42, is fetched first, appended to that buffer and written as a literal, giving
			// insert into TEST_BEAN(ID,...) values(42,?,...); with a null buffer the text
			// SEQ_ID.nextval is written instead and the database draws the value during the
			// insert.
			if(CQueryFactoryTool.DB_TYPE==CQueryFactory.CQUERY_TYPE_ORACLE_10G) {
				if(isUseSequence) {
					
					String sequenceName = null;
					StringBuffer sbColumnName = new StringBuffer();
					
					// sbColumnName receives the mapped key column, which the Oracle builders write
					// first in the column list.
					sequenceName = getSequenceName(values,sbColumnName);
					if(sequenceName!=null && !sequenceName.equals("")) {
						if(sbReturnAutoKeyValue!=null) {
							//got sequence value
							if(sequenceFormat==null) {
								sequenceValue = POUtils.getSequenceValue(con, sequenceName);
								
								sbReturnAutoKeyValue.append(sequenceValue);
								
								sql = getOracleInsertSql(bpvbValues,sbColumnName.toString(),sequenceValue).toString();
							}else {
								String sequenceString = null;
								// A format in default mode is given the bean's sequence name
								// first; otherwise its own sequence string is used as it stands.
								// The string POUtils.getSequenceValue2 returns becomes both the
								// caller's key and text in the values list.
								if(sequenceFormat.isUseDefault()) {
									sequenceFormat.appendSequenceName(sequenceName);
									sequenceString = sequenceFormat.getSequenceString();
								}else {
									sequenceString = sequenceFormat.getSequenceString();
								}
								String sequenceValueS = POUtils.getSequenceValue2(con, sequenceString);
								
								sbReturnAutoKeyValue.append(sequenceValueS);
								
								sql = getOracleInsertSql3(bpvbValues,sbColumnName.toString(),sequenceValueS).toString();
							}
							
								
						}else {
							String sequenceString = null;
							if(sequenceFormat==null) {
								sequenceString = sequenceName + ".nextval";
							}else {
								if(sequenceFormat.isUseDefault()) {
									sequenceFormat.appendSequenceName(sequenceName);
									sequenceString = sequenceFormat.getSequenceString();
								}else {
									sequenceString = sequenceFormat.getSequenceString();
								}
								
								
							}
							
							
							sql = getOracleInsertSql2(bpvbValues,sbColumnName.toString(),sequenceString).toString();
						}
						
					}else {
						//-- not sequence
						if(sequenceFormat==null) {
							sql = getInsertSql(bpvbValues).toString();
						}else {
							// No sequence column is mapped for this class, so the key column name
							// comes from the format's getColumnName rather than from the registry.
							String sequenceString = null;
							if(sequenceFormat.isUseDefault()) {
								sequenceFormat.appendSequenceName(sequenceName);
								sequenceString = sequenceFormat.getSequenceString();
							}else {
								sequenceString = sequenceFormat.getSequenceString();
							}
							
							
							sql = getOracleInsertSql3(bpvbValues,sequenceFormat.getColumnName(),sequenceString).toString();
						}
					}
					
				}else {
					sql = getInsertSql(bpvbValues).toString();
				}
			}else {
				sql = getInsertSql(bpvbValues).toString();
			}
			
			
			logger.debug(">>sql=" + sql);
			// Generated keys go to a local buffer first so the insert works when the caller passes
			// null, and are copied to the caller's buffer afterwards. On Oracle executeInsert
			// reads no keys, so there the caller's buffer holds at most the sequence value
			// appended above.
			StringBuffer sbReturnAutoKeyValue2 = new StringBuffer();
			int result = executeInsert(con,sql,bpvbValues,sbReturnAutoKeyValue2);
			
			if(sbReturnAutoKeyValue!=null) {
				sbReturnAutoKeyValue.append(sbReturnAutoKeyValue2);
			}
			
			
			return result;
		} catch (Exception e) {
			throw e;
		}

	}
	
	/**
	 * The SQL is built and prepared from the first bean only. Every later bean binds its values
	 * for the first bean's columns, in their order, a null property as SQL NULL. An empty list
	 * runs no loop and returns 0.
	 */
	public int getInsertMethodBatch(Connection con,List poList,boolean flag,boolean isUseSequence,int execPerCount,SequenceFormat sequenceFormat) throws Exception {
		String sql = null;
		BindParamValuesBean bpvbValues = null;
		PreparedStatement pstmt = null;
		List columns = null;

		try {
			
			// Only negative values fall back to 1000; zero is kept, which makes sum > 0 true at
			// each row and flushes after every row but the last.
			if(execPerCount < 0) {
				execPerCount = 1000;
			}

			boolean isExecute = true;
			
			int sum = 0;
			int k = 0;
			
			int result = 0;
			
			for (Object values : poList) {
				sum++;
				k++;
				bpvbValues = getBindParamValuesBeans(values,isExecute?flag:true);
				
				//-- init ID (the statement is built from the first bean only)
				
				if(isExecute) {
					
					
					
					long sequenceValue = -1;
					if(CQueryFactoryTool.DB_TYPE==CQueryFactory.CQUERY_TYPE_ORACLE_10G) {
						if(isUseSequence) {
							
							String sequenceName = null;
							StringBuffer sbColumnName = new StringBuffer();
							
							sequenceName = getSequenceName(values,sbColumnName);
							if(sequenceName!=null && !sequenceName.equals("")) {
								
									
									String sequenceString = null;
									if(sequenceFormat==null) {
										sequenceString = sequenceName + ".nextval";
									}else {
										if(sequenceFormat.isUseDefault()) {
											sequenceFormat.appendSequenceName(sequenceName);
											sequenceString = sequenceFormat.getSequenceString();
										}else {
											sequenceString = sequenceFormat.getSequenceString();
										}
										
										
									}
									
									
									sql = getOracleInsertSql2(bpvbValues,sbColumnName.toString(),sequenceString).toString();
								
								
							}else {
								//-- not sequence
								
								String sequenceString = null;
								// Without a mapped sequence column a format still supplies the key
								// column and its value text; here its default mode is not given a
								// sequence name.
								if(sequenceFormat!=null) {
									sequenceString = sequenceFormat.getSequenceString();
									sql = getOracleInsertSql2(bpvbValues,sequenceFormat.getColumnName(),sequenceString).toString();
								
								}else {
									sql = getInsertSql(bpvbValues).toString();
								}
							}
							
						}else {
							sql = getInsertSql(bpvbValues).toString();
						}
					}else {
						sql = getInsertSql(bpvbValues).toString();
					}
					//-- end init id
					
					
					logger.debug(">>sql=" + sql);
					
					// Prepared once, from the first bean, and reused for every later addBatch;
					// setting isExecute to false stops the SQL from being rebuilt.
					pstmt = con.prepareStatement(sql);
					isExecute = false;
					columns = bpvbValues.getParamNames();

				}
				ArrayList params = new ArrayList();
				for (Object column : columns) {
					// indexOf looks each first-bean column up in this bean's own names; because
					// later beans are read with nulls kept, every mapped column is present there.
					params.add(bpvbValues.getValues().get(bpvbValues.getParamNames().indexOf(column)));
				}
				int i = 1;
				i = setRightType(pstmt,params,i);
				
				pstmt.addBatch();
				
				// Example with execPerCount 2 and five beans: the third bean makes sum 3, so rows
				// one to three are sent and sum resets; the fifth bean meets k == size and sends
				// rows four and five. The k != size test leaves the last row to the final flush
				// below.
				if(sum > execPerCount && k != poList.size()) {
					int[] batchResult = pstmt.executeBatch();
					
					for (int count : batchResult) {
						result += count;
					}
					
					sum = 0;
				}
				if(k == poList.size()) {
					int[] batchResult = pstmt.executeBatch();
					
					for (int count : batchResult) {
						result += count;
					}
				}
			}
			
			
			return result;
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs on success and failure alike, handing the statement and the caller's connection
			// to ConnectionHelper.release.
			ConnectionHelper.release(pstmt, con);
		}

	}
	
	
	/**
	 * 按 condition 的属性更新 values 的属性
	 * @param condition 
	 * @param values
	 * @return
	 * @throws Exception
	 */
	public int getUpadateMethod(Connection con,Object condition,Object values,boolean flag,boolean removeDuplicate)throws Exception {
		// The condition always drops null properties, while the values bean keeps them when flag
		// is true so columns can be set to NULL.
		MyThread mtCondition = new MyThread(condition,flag,MyThread.TYPE_CONDITION);
		MyThread mtValues = new MyThread(values,flag,MyThread.TYPE_VALUES);
		
		mtCondition.start();
		mtValues.start();
		
		
		
		try {
			// Both joins must finish before the beans are read, since each thread fills its result
			// field only inside run.
			mtCondition.join();
		    mtValues.join();
		} catch(InterruptedException e){
			throw e;
		}
		
		
		
		BindParamValuesBean bpvbCondition = mtCondition.getBindParamValuesBean();
		BindParamValuesBean bpvbValues = mtValues.getBindParamValuesBean();
		
		String sql = getUpdateSql(bpvbCondition,bpvbValues,removeDuplicate).toString();

		logger.debug(">>sql=" + sql);

		// getUpdateSql may already have trimmed bpvbValues when removeDuplicate is set, so binding
		// sees the same columns the set clause names.
		return executeUpdate(con,sql,bpvbCondition, bpvbValues);
	}

	public int getUpadateMethodBatch(Connection con,UpdatePOList updatePOList,boolean flag,boolean removeDuplicate,int execPerCount) throws Exception {
		PreparedStatement pstmt = null;
		int result = 0;
		
		if(execPerCount < 0) {
			execPerCount = 1000;
		}

		boolean isExecute = true;
		
		int sum = 0;
		int k = 0;
		
		try {
		for(int index = 0; index < updatePOList.size(); index++) {
			sum++;
			k++;
			
			// Conditions and values are paired by index, so both lists of updatePOList are read at
			// the same position.
			Object condition = updatePOList.getCondition().get(index);
			Object values = updatePOList.getValue().get(index);
			
			MyThread mtCondition = new MyThread(condition,flag,MyThread.TYPE_CONDITION);
			MyThread mtValues = new MyThread(values,flag,MyThread.TYPE_VALUES);
			
			mtCondition.start();
			mtValues.start();
			
			
			
			try {
				mtCondition.join();
			    mtValues.join();
			} catch(InterruptedException e){
				throw e;
			}
			
			
			
			BindParamValuesBean bpvbCondition = mtCondition.getBindParamValuesBean();
			BindParamValuesBean bpvbValues = mtValues.getBindParamValuesBean();
			
			// The SQL is built from the first pair only; later pairs bind their own values and
			// then their condition against that statement.
			if(isExecute) {
				String sql = getUpdateSql(bpvbCondition,bpvbValues,removeDuplicate).toString();

				logger.debug(">>sql=" + sql);

				pstmt = con.prepareStatement(sql);
				isExecute = false;
			}
			
			int i = 1;
			i = setRightType(pstmt,bpvbValues.getValues(),i);
			i = setRightType(pstmt,bpvbCondition.getValues(),i);
			
			pstmt.addBatch();
			
			// Flushing follows the same rule as the insert batch: a send once sum passes
			// execPerCount, and a final send at the last pair.
			if(sum > execPerCount && k != updatePOList.size()) {
				int[] batchResult = pstmt.executeBatch();
				
				for (int count : batchResult) {
					result += count;
				}
				
				sum = 0;
			}
			
			if(k == updatePOList.size()) {
				int[] batchResult = pstmt.executeBatch();
				
				for (int count : batchResult) {
					result += count;
				}
				
			}
			
			}
		} finally {
			// With an empty list no statement is prepared, so a null statement is passed to
			// release and 0 is returned.
			ConnectionHelper.release(pstmt, con);
		}
		
		return result;
	}
	
		/**
		 * The connection is passed to ConnectionHelper.release in finally, whether the delete succeeds or
		 * fails.
		 */
		private int executeDel(Connection con,String sql,BindParamValuesBean bpvbValues,StringBuffer sbReturnAutoKeyValue)throws Exception {
		int result = 0;
		PreparedStatement pstmt = null;
		
		try {
			pstmt = con.prepareStatement(sql);

			int i = 1;
			// The values are the bean's non-null mapped properties in where-clause order, bound
			// from placeholder 1.
			i = setRightType(pstmt,bpvbValues.getValues(),i);
			
			result = pstmt.executeUpdate();

		} catch (SQLException e) {
			throw e;
		} finally {
			ConnectionHelper.release(pstmt, con);
			
		}

		return result;
	}
	
	private int executeInsert(Connection con,String sql,BindParamValuesBean bpvbValues,StringBuffer sbReturnAutoKeyValue)throws Exception {
		int result = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {

			// Oracle inserts are prepared without asking for keys, since any key came from a
			// sequence earlier. Other databases request generated keys, and the first column of
			// the first key row is appended; an insert that returns no key row leaves the buffer
			// unchanged.
			if(CQueryFactoryTool.DB_TYPE==CQueryFactory.CQUERY_TYPE_ORACLE_10G) {
				pstmt = con.prepareStatement(sql);
				int i = 1;
				
				i = setRightType(pstmt,bpvbValues.getValues(),i);
				
				result = pstmt.executeUpdate();

			}else {
				pstmt = con.prepareStatement(sql,PreparedStatement.RETURN_GENERATED_KEYS );
				int i = 1;
				
				i = setRightType(pstmt,bpvbValues.getValues(),i);
				
				result = pstmt.executeUpdate();
				
				rs = pstmt.getGeneratedKeys();
				if (rs.next()) {
					sbReturnAutoKeyValue.append(rs.getString(1));
				}
			}
			

		} catch (SQLException e) {
			throw e;
		} finally {
			// The result set is still null on the Oracle path and is passed to release either way.
			ConnectionHelper.release(rs, pstmt, con);
			
		}

		return result;
	}
	
	private int executeUpdate(Connection con,String sql,BindParamValuesBean bpvbCondition,BindParamValuesBean bpvbValues)throws Exception {
		int result = 0;
		PreparedStatement pstmt = null;

		try {
			
			pstmt = con.prepareStatement(sql);

			int i = 1;
			// Values are bound first to match the set clause, and the returned index continues
			// into the where clause. Example: for set NAME = ? where ID = ?, NAME binds at 1 and
			// the call returns 2, so ID binds at 2.
			i = setRightType(pstmt,bpvbValues.getValues(),i);
			i = setRightType(pstmt,bpvbCondition.getValues(),i);

			result = pstmt.executeUpdate();


		} catch (SQLException e) {
			throw e;
		} finally {
			ConnectionHelper.release(pstmt, con);
			
		}

		return result;
	}

	/**
	 * Binds params in list order starting at placeholder i and returns the next free index. This
	 * lets a values list and then a condition list be bound into one statement. A value of any
	 * type not tested below, such as a Short or a byte[], is bound with setObject.
	 */
	public int setRightType(PreparedStatement pstmt,ArrayList params,int i) throws SQLException {
		for (Object param : params) {
			if(param instanceof Integer) {
				
				pstmt.setInt(i++,(Integer)param); 

		   } else if(param instanceof Long) {
			   
			   pstmt.setLong(i++,(Long)param); 

		   } else if(param instanceof Double) {
			   
			   pstmt.setDouble(i++,(Double)param); 

	       } else if(param instanceof Float) {
	    	   
	    	   pstmt.setFloat(i++,(Float)param); 

	       }
	       // set a String
	       else if((param instanceof String))
	       {
	    	   pstmt.setString(i++,(String)param); 
	       }
	       else if(param instanceof Boolean)
	       {
	    	   pstmt.setBoolean(i++,(Boolean)param);
	       }
	       else if(param instanceof Character)
	       {
	    	   // A Character is bound as a one-character string.
	    	   pstmt.setString(i++,String.valueOf(param)); 
	       }
	       else if(param instanceof BigDecimal) {
	    	   pstmt.setBigDecimal(i++,(BigDecimal)param); 
	       }
	       else if(param instanceof BigInteger) {
	    	   // BigInteger has no setter of its own, so it is wrapped in an exact BigDecimal.
	    	   pstmt.setBigDecimal(i++,new BigDecimal((BigInteger)param)); 
	       }
	       else if(param instanceof Date) {
	    	   pstmt.setDate(i++,(Date)param); 
	       }
	       else if(param instanceof Time) {
	    	   pstmt.setTime(i++,(Time)param); 
	       }
	       
	       else if(param instanceof Timestamp) {
			   
			   pstmt.setTimestamp(i++,(Timestamp)param); 

		   } 
	       else if(param instanceof java.util.Date) {
			   
			   pstmt.setTimestamp(i++,new Timestamp(((java.util.Date)param).getTime())); 

		   }
	       
	       else if(param==null) {
	    	   // A null falls through every instanceof test above, since instanceof is false for
	    	   // null, and is bound with Types.NULL as its SQL type.
	    	   pstmt.setNull(i++,java.sql.Types.NULL); 
	       }
	       else {
	    	   pstmt.setObject(i++,param);
	       }

			
		}
		
		return i;
	}
	
	/**
	 * Builds the update statement; with removeDuplicate, value columns that also
	 * appear in the condition are left out of the set clause and out of bpvbValues.
	 * @param bpvbCondition
	 * @param bpvbValues
	 * @param removeDuplicate
	 * @return
	 * @throws Exception
	 */
	private StringBuffer getUpdateSql(BindParamValuesBean bpvbCondition,BindParamValuesBean bpvbValues,boolean removeDuplicate)throws Exception {
		// Example with removeDuplicate, values columns [NAME, ID] and condition [ID]: ID is
		// skipped and recorded in listTmp, giving update T set NAME = ? where ID = ?. The table
		// name is taken from the condition bean.
		StringBuffer sb = new StringBuffer("update ")
				.append(bpvbCondition.getTableName()).append(" set ");

		int index = 1;
		boolean first = true;
		
		List listTmp = new LinkedList();
		
		for (Object objColumName : bpvbValues.getParamNames()) {
			if(removeDuplicate) {
				boolean bln = bpvbCondition.getParamNames().contains(objColumName);
				if(bln) {
					index++;
					listTmp.add(objColumName);
					continue;
				}
			}
			
			if (!first) {
				sb.append(" , ");
			}
			sb.append(objColumName).append(" = ?");
			first = false;
		}
		
		// The where clause is written only when the condition has values; an empty condition is
		// refused, as POUtils.update declares. Names and values are always added in pairs, so the
		// two sizes agree.
		if(bpvbCondition.getValues().size() > 0) {
			sb.append(" where ");
		}else {
			throw new FramewokException("修改条件为空");
		}

		index = 1;
		for (Object objColumName : bpvbCondition.getParamNames()) {
			sb.append(objColumName).append(" = ?");
			// Counting against the list size writes and between terms only, so n conditions get
			// n-1 separators.
			if (index++ != bpvbCondition.getParamNames().size()) {
				sb.append(" and ");
			}
		}
		
		// Positions are looked up while the names are still complete, the values at those
		// positions are dropped, and only then are the names removed, so names and values stay
		// aligned. In the example ID sits at position 1, so only the value at position 0 is kept.
		if(removeDuplicate) {
			ArrayList alIndex = new ArrayList();
			
			for (Object objTmp : listTmp) {
				int temp = bpvbValues.getParamNames().indexOf(objTmp);
				alIndex.add(temp);
			}
			
			ArrayList tmpValues = new ArrayList();
			int vIndex = 0;
			for (Object obj : bpvbValues.getValues()) {
				if(!alIndex.contains(vIndex)) {
					tmpValues.add(bpvbValues.getValues().get(vIndex));
				}
				vIndex++;
			}
			bpvbValues.setValues(tmpValues);
			
			for (Object objTmp : listTmp) {
				bpvbValues.getParamNames().remove(objTmp);
			}
		}
		
		return sb;
	}
	
	private StringBuffer getDelSql(BindParamValuesBean bpvbValues)throws Exception {
		String from = "";
		
		// Only MySQL gets an explicit from; other databases get delete followed directly by the
		// table name.
		switch (CQueryFactoryTool.DB_TYPE) {
			case CQueryFactory.CQUERY_TYPE_MYSQL_5:
				from = " from ";
				break;
			default:break;
		}
		
		StringBuffer sb = new StringBuffer("delete ").append(from)
				.append(bpvbValues.getTableName());

		// 下面要写where语句了。先遍历出所有的属性名
		

		int index = 1;
		
		boolean blnHas = true;

		// The where keyword is written before the first column only, so an empty list leaves the
		// statement without a where clause.
		for (Object objColumName : bpvbValues.getParamNames()) {
			if(blnHas) {
				sb.append(" where ");
				blnHas = false;
			}
			sb.append(objColumName).append(" = ?");
			if (index++ != bpvbValues.getParamNames().size()) {
				sb.append(" and ");
			}
		}
		

		return sb;
	}
	
	private StringBuffer getInsertSql(BindParamValuesBean bpvbValues)
			throws Exception {
		String strInto = "";
		
		// Only Oracle gets into. Example with columns [ID, NAME] on Oracle: insert into T(ID ,
		// NAME) values(?,?).
		switch (CQueryFactoryTool.DB_TYPE) {
			case CQueryFactory.CQUERY_TYPE_ORACLE_10G:
				strInto = " into ";
				break;
			default:break;
		}
		
		StringBuffer sb = new StringBuffer("insert ").append(strInto).append(bpvbValues.getTableName()).append("(");
		StringBuffer sb2 = new StringBuffer(" values(");

		int index = 1;
		for (Object objColumName : bpvbValues.getParamNames()) {
			sb.append(objColumName);
			sb2.append("?");
			if (index++ != bpvbValues.getParamNames().size()) {
				sb.append(" , ");
				sb2.append(",");
			}
		}

		sb.append(")");
		sb2.append(")");

		sb.append(sb2);

		return sb;
	}
	
	/**
	 * Puts the key column first, with the fetched sequence number written as a literal, followed
	 * by one placeholder per bound column, so bind indexes start at the first bean column.
	 */
	private StringBuffer getOracleInsertSql(BindParamValuesBean bpvbValues,String columnName,long columnValue)
		throws Exception {
		StringBuffer sb = new StringBuffer("insert into ").append(bpvbValues.getTableName()).append("(").append(columnName).append(",");
		StringBuffer sb2 = new StringBuffer(" values(").append(columnValue).append(",");

		int index = 1;
		for (Object objColumName : bpvbValues.getParamNames()) {
			sb.append(objColumName);
			sb2.append("?");
			if (index++ != bpvbValues.getParamNames().size()) {
				sb.append(" , ");
				sb2.append(",");
			}
		}

		sb.append(")");
		sb2.append(")");

		sb.append(sb2);

		return sb;
	}
	
	/**
	 * Same layout, but the key is SQL text such as SEQ_ID.nextval that the database evaluates
	 * during the insert.
	 */
	private StringBuffer getOracleInsertSql2(BindParamValuesBean bpvbValues,String columnName,String sequenceString)
			throws Exception {
			StringBuffer sb = new StringBuffer("insert into ").append(bpvbValues.getTableName()).append("(").append(columnName).append(",");
			StringBuffer sb2 = new StringBuffer(" values(").append(sequenceString).append(",");

			int index = 1;
			for (Object objColumName : bpvbValues.getParamNames()) {
				sb.append(objColumName);
				sb2.append("?");
				if (index++ != bpvbValues.getParamNames().size()) {
					sb.append(" , ");
					sb2.append(",");
				}
			}

			sb.append(")");
			sb2.append(")");

			sb.append(sb2);

			return sb;
		}
	
	/**
	 * Same layout again, with the sequence text placed after a leading '' || concatenation in the
	 * values list.
	 */
	private StringBuffer getOracleInsertSql3(BindParamValuesBean bpvbValues,String columnName,String sequenceString)
			throws Exception {
			StringBuffer sb = new StringBuffer("insert into ").append(bpvbValues.getTableName()).append("(").append(columnName).append(",");
			StringBuffer sb2 = new StringBuffer(" values( '' || ").append(sequenceString).append(",");

			int index = 1;
			for (Object objColumName : bpvbValues.getParamNames()) {
				sb.append(objColumName);
				sb2.append("?");
				if (index++ != bpvbValues.getParamNames().size()) {
					sb.append(" , ");
					sb2.append(",");
				}
			}

			sb.append(")");
			sb2.append(")");

			sb.append(sb2);

			return sb;
		}
	
	public String getSequenceName(Object obj,StringBuffer sbColumnName) throws Exception {
		
		// Returns the sequence name of the first entry the iterator yields and appends that
		// entry's key column to sbColumnName; with several entries the choice follows HashMap
		// iteration order. An unmapped class or an empty map returns an empty string and leaves
		// the buffer untouched, which callers treat as no sequence.
		Object tmp = beansMap.get(obj.getClass().getName());
		BeanInfoBean bib = null;
		
		if(tmp!=null) {
			bib = (BeanInfoBean)tmp;
			HashMap tmpMap = bib.getIncreasementColumn();
			
			if(tmpMap.size()>0) {
				for(Iterator iterator = tmpMap.entrySet().iterator(); iterator.hasNext();) {
				    Object tmpObj = iterator.next();
				    Map.Entry<String,FieldInfoBean> entry = (Map.Entry<String,FieldInfoBean>) tmpObj;
				    
				    String columnName = entry.getKey();
				    sbColumnName.append(columnName);
				    
				    FieldInfoBean fib = entry.getValue();
				    
				    return fib.getSequenceName();
				    
				}
			}
			
			
			
		}
		
		return "";
	}
	
	/**
	 * 将bean中已映射属性的列名和值放到BindParamValuesBean中。
	 * 
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	public BindParamValuesBean getBindParamValuesBeans(Object obj,boolean isNeedNullFlag)
			throws Exception {
		BindParamValuesBean bpvb = new BindParamValuesBean();

		// 使用内省机制访问bean的属性值，获得BeanInfo对象
		BeanInfo bi = Introspector.getBeanInfo(obj.getClass());

		// -- get table name
		Object tmp = beansMap.get(obj.getClass().getName());

		BeanInfoBean bib = null;

		if (tmp != null) {
			bib = (BeanInfoBean) tmp;
			bpvb.setTableName(bib.getTableName());
		}
		// -- end get table name

		for (PropertyDescriptor pd : bi.getPropertyDescriptors()) {

			// 属性名
			String propertyName = pd.getName();

			// Write-only properties have no getter and are skipped.
			Method readMethod = pd.getReadMethod();
			if (readMethod == null) {
				continue;
			}

			// Every readable property is invoked, including getClass, whose Class result both
			// branches below exclude. Only properties found in the class's propertyMap become
			// columns, and a name and its value are always added together, so position i of one
			// list matches position i of the other.
			Object result = readMethod.invoke(obj);

			// isNeedNullFlag : null values are kept too (for update)
			if (isNeedNullFlag) {
				// Not Class
				if (!(result instanceof Class)) {
					Object o = bib.getPropertyMap().get(propertyName);
					if (o != null) {
						FieldInfoBean fib = (FieldInfoBean) o;
						String columnName = fib.getColumnName();

						bpvb.getParamNames().add(columnName);
						bpvb.getValues().add(result);
					}

				}

			} else {
				if (result != null && !(result instanceof Class)) {
					Object o = bib.getPropertyMap().get(propertyName);
					if (o != null) {
						FieldInfoBean fib = (FieldInfoBean) o;
						String columnName = fib.getColumnName();

						bpvb.getParamNames().add(columnName);
						bpvb.getValues().add(result);
					}
				}
			}
		}
		return bpvb;

	}
	
	 /**
	  * Worker for the update methods: run fills bindParamValuesBean from obj, using flag only for
	  * the values type, and the caller must join before reading it. A failure is printed and
	  * leaves the field null, as does a type other than the two constants. It is an inner class so
	  * run can call the enclosing instance's getBindParamValuesBeans.
	  */
	 class MyThread extends Thread{
		 public static final int TYPE_CONDITION = 1;
		 
		 public static final int TYPE_VALUES = 2;
		 

		 private Object obj = null;
		 private boolean flag = false;
		 private int type = 0;
		 
		 private BindParamValuesBean bindParamValuesBean = null;

		 



		public BindParamValuesBean getBindParamValuesBean() {
			return bindParamValuesBean;
		}

		public void setBindParamValuesBean(BindParamValuesBean bindParamValuesBean) {
			this.bindParamValuesBean = bindParamValuesBean;
		}

		public MyThread(Object obj,boolean flag,int type) {
		        this.obj = obj;
		        this.flag = flag;
		        this.type = type;
		    }

		    @Override
		    public void run(){
		    	try	{
		    		if(type == TYPE_CONDITION) {
		    			bindParamValuesBean = getBindParamValuesBeans(obj,false);
		    		}else if(type == TYPE_VALUES) {
		    			bindParamValuesBean = getBindParamValuesBeans(obj,flag);
		    			
		    		}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
		        
		        
		    }

		
	}
	
	/**
	 * @param obj
	 * @return
	 */
	public static StringBuffer formatBeanToXml(Object obj) {
		// Example for a mapped TEST_BEAN with NAME set: <TEST_BEAN>, then a tab-indented
		// <NAME><![CDATA[value]]></NAME>, then </TEST_BEAN>, each line ending in CRLF. Null
		// properties are written too, as FormatUtil.format renders them. An unmapped class gives
		// an empty buffer, and an exception part-way returns what was written so far, possibly
		// without the closing tag.
		StringBuffer sb = new StringBuffer();
		
		try {
			BeanInfo bi = null;
			bi = Introspector.getBeanInfo(obj.getClass());
			
			Object tmp = beansMap.get(obj.getClass().getName());
			BeanInfoBean bib = null;
			if (tmp != null) {
				bib = (BeanInfoBean) tmp;
				String tableName = bib.getTableName();
				
				sb.append("<").append(tableName).append(">\r\n");
				
				
				
				for (PropertyDescriptor pd : bi.getPropertyDescriptors()) {
					String propertyName = pd.getName();

					Method readMethod = pd.getReadMethod();
					if (readMethod == null) {
						continue;
					}
					Object result = readMethod.invoke(obj);
					
					Object o = bib.getPropertyMap().get(propertyName);

					if (o != null && !(result instanceof Class)) {
						FieldInfoBean fib = (FieldInfoBean) o;
						String columnName = fib.getColumnName();

						sb.append("\t<").append(columnName).append(">").append("<![CDATA[").append(FormatUtil.format(result)).append("]]>").append("</").append(columnName).append(">\r\n");
					} 
				}
				sb.append("</").append(tableName).append(">\r\n");
			}
		} catch (Exception e) {
			return sb;
		} 
		return sb;
		
	}
	
	/**
	 * Same output as formatBeanToXml, except that values go between the tags as FormatUtil.format
	 * returns them, without a CDATA wrapper.
	 */
	public static StringBuffer formatBeanToXmlNoCdata(Object obj) {
		StringBuffer sb = new StringBuffer();
		
		try {
			BeanInfo bi = null;
			bi = Introspector.getBeanInfo(obj.getClass());
			
			Object tmp = beansMap.get(obj.getClass().getName());
			BeanInfoBean bib = null;
			if (tmp != null) {
				bib = (BeanInfoBean) tmp;
				String tableName = bib.getTableName();
				
				sb.append("<").append(tableName).append(">\r\n");
				
				
				
				for (PropertyDescriptor pd : bi.getPropertyDescriptors()) {
					String propertyName = pd.getName();

					Method readMethod = pd.getReadMethod();
					if (readMethod == null) {
						continue;
					}
					Object result = readMethod.invoke(obj);
					
					Object o = bib.getPropertyMap().get(propertyName);

					if (o != null && !(result instanceof Class)) {
						FieldInfoBean fib = (FieldInfoBean) o;
						String columnName = fib.getColumnName();

						sb.append("\t<").append(columnName).append(">").append(FormatUtil.format(result)).append("</").append(columnName).append(">\r\n");
					} 
				}
				sb.append("</").append(tableName).append(">\r\n");
			}
		} catch (Exception e) {
			return sb;
		} 
		return sb;
		
	}
	
	/**
	 * Set during class initialization; the instance methods above log each generated statement
	 * through it at debug level.
	 */
	private static Logger logger = LogService.newInstance().getLogger(
			BeanUtils.class.getName());

}
