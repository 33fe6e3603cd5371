/*
 * Turns one mapping document into a BeanInfoBean holding the class name, table, column fields,
 * primary keys and auto-increment column, and stores it in the static BeanUtils.beansMap under the
 * class name, where a later document for the same class replaces it. Only the first class element
 * is read, and each property element with at least one column child adds one field keyed by
 * property name.
 */
package cn.ralmemex.framework.po.config;

import cn.ralmemex.framework.exception.FramewokException;
import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;
import cn.ralmemex.framework.po.BeanInfoBean;
import cn.ralmemex.framework.po.BeanUtils;
import cn.ralmemex.framework.po.FieldInfoBean;
import cn.ralmemex.framework.utils.XMLUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KindBinder {
	/**
	 * 解析映射文件，生成BeanInfoBean并放入BeanUtils.beansMap
	 * 
	 * @param doc
	 * @throws FramewokException 
	 */
	public static void bindRoot(Document doc) throws FramewokException {
		logger.debug("解析具体的xml文件.....");
		Element classNode = null;
		try {
			// If no class element exists, classNode is null and the next getAttribute throws,
			// which the catch below turns into a FramewokException.
			classNode = XMLUtil.selectSingleElement(doc, "//mapping/class");
			// 类名和数据库表名
			String className = classNode.getAttribute("name");
			String tableName = classNode.getAttribute("table");
			classNode.getAttribute("schema");
			BeanInfoBean bib = new BeanInfoBean(className, tableName);
			bib.setTableName(tableName);
			/** 获取所有的property节点 */
			NodeList nodeList = classNode.getElementsByTagName("property");
			Node nTmp = null;
			Element eTmp = null;
			/**主键**/
			ArrayList<FieldInfoBean> priamaryKeys = new ArrayList<FieldInfoBean>();
			/**属性**/
			HashMap<String, FieldInfoBean> properMap = new HashMap<String, FieldInfoBean>();
			for (int i = 0; i < nodeList.getLength(); i++) {
				nTmp = nodeList.item(i);
				eTmp = (Element) nTmp;
				String proName = eTmp.getAttribute("name");
				String proType = eTmp.getAttribute("type");
				String primarykey = eTmp.getAttribute("primarykey");
				String increasement = eTmp.getAttribute("increasement");
				String sequencename = eTmp.getAttribute("sequencename");
				NodeList columnNodeList = eTmp.getElementsByTagName("column");
				Element eTmp2 = null;
				if(columnNodeList.getLength()>0){
					eTmp2 = (Element) columnNodeList.item(0);
					String columnName = eTmp2.getAttribute("name");
					String columnLength = eTmp2.getAttribute("length");
					FieldInfoBean fibOut = new FieldInfoBean(proName,columnName);
					// An empty or missing length becomes null; a non-numeric length such as "abc"
					// throws NumberFormatException and fails the whole document.
					fibOut.setLength(columnLength!=null&&!columnLength.equals("")?Integer.valueOf(Integer.parseInt(columnLength)):null);
					fibOut.setType(proType!=null&&!proType.equals("")?proType:"");
					/**字段自增长**/
					if(increasement!=null&&!increasement.equals("")&&increasement.equals("true")){
						HashMap<String,FieldInfoBean> increasementColumn = new HashMap<String, FieldInfoBean>();
						FieldInfoBean fib = new FieldInfoBean(proName,columnName);
						fib.setIsIncreasement(true);
						fib.setSequenceName(sequencename!=null&&!sequencename.equals("")?sequencename:"");
						increasementColumn.put(columnName, fib);
						/**放入incresement**/
						bib.setIncreasementColumn(increasementColumn);
						
						fibOut.setIsIncreasement(true);
						fibOut.setSequenceName(sequencename!=null&&!sequencename.equals("")?sequencename:"");
					}
					/**表的主键，放在列表中**/
					if(primarykey!=null&&!primarykey.equals("")&&primarykey.equals("true")){
						/**表的主键**/
						FieldInfoBean fibPk = new FieldInfoBean(proName,columnName);
						// The same list is set on each key, so the bean ends with all primary keys
						// in document order; these key beans carry only property and column names,
						// not type or length.
						priamaryKeys.add(fibPk);
						bib.setPrimaryKeys(priamaryKeys);
					}
					/**字段属性,以列保存**/
					properMap.put(proName, fibOut);
				}
			}
			// Properties without a column child were skipped, and a repeated property name keeps
			// only its last field.
			bib.setPropertyMap(properMap);

			/** 放入到全局的bib中 **/
			BeanUtils.beansMap.put(className, bib);
		} catch (Exception e) {
			// A document that fails registers nothing, and the caller gets the error.
			throw new FramewokException("Could not bind mapping document", e);
		}
	}

	// get the logger object
	private static Logger logger = LogService.newInstance().getLogger(KindBinder.class.getName());
}
