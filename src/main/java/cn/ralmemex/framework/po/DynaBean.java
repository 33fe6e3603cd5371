/*
 * A named key-value record backed by a private HashMap and reached through delegating methods
 * rather than the Map interface; it can write its entries as XML. The XML methods open an element
 * named after the bean or a given name. They add one tab-indented child per entry, with the key as
 * tag name and the value passed through FormatUtil.format, optionally inside CDATA. They then
 * close the element, ending each line in \r\n.
 */
package cn.ralmemex.framework.po;

import cn.ralmemex.framework.utils.FormatUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 该类是一个动态Bean
 * 该类不支持哈希表方法
 * @deprecated 替换为DynaBeanMap
 */
@Deprecated
public class DynaBean<K,V> implements Serializable,DataBean{
    /**
     * Also handed out live by getAllData, entrySet, values and getNames, so changes made through
     * those alter the bean itself.
     */
    private HashMap<K,V> dataMap = null; 
    private String name = null;//该DynaBean名

    /**
     * 构建函数
     */
    public DynaBean(String name){
            dataMap = new HashMap<K,V>();
            this.name = name;
    }

    /**
     * 增加条目
     */
    
    public void add(K key,V value){
            dataMap.put(key,value);
    }

    /**
     * 获取条目
     * @param key
     * @return
     */
    public V get(K key){
            return dataMap.get(key);
    }
    
    /**
     * 取得所有元素
     */
    public Set<Map.Entry<K,V>> entrySet() {
            return dataMap.entrySet();
    }
    
    public Object remove(Object key){
            return dataMap.remove(key);
    }
    
    public void putAll(Map<? extends K, ? extends V> m){
            dataMap.putAll(m);
    }

    /**
     * 取得所有数据
     * @return
     */
    public HashMap getAllData() {
            return dataMap;
    }
    
    public Iterator getNames(){
    	return dataMap.keySet().iterator();
    }

	public Collection<V> values() {
		return dataMap.values();
	}

	public boolean containsKey(Object key) {
		return dataMap.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return dataMap.containsValue(value);
	}

	public void clear() {
            dataMap.clear();		
	}

	/**
	 * @return Returns the name.
	 */
	public String getBeanName() {
		return this.name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setBeanName(String name) {
		this.name = name;
	}




	public StringBuffer toXMLStringBuffer() {
		// Uses the stored name; if it is null, StringBuffer.append writes the root tags as <null>
		// and </null>.
		return toXMLStringBuffer(this.name);
	}
	/**
	 * @param name
	 * @return
	 */
	public StringBuffer toXMLStringBuffer(String name) {
		StringBuffer sb=new StringBuffer();
		sb.append("<")
	     .append(name)
	     .append(">\r\n");
		
		Set set = dataMap.entrySet();
		
	    // Children follow HashMap iteration order, not insertion order. For name "user" and one
	    // entry id, the output is "<user>\r\n\t<id><![CDATA[", then the formatted value, then
	    // "]]></id>\r\n</user>\r\n".
	    for (Iterator I=set.iterator();I.hasNext();) {
	    	Object o = I.next();
	        Map.Entry entry = (Map.Entry)o;
			// The key becomes text through String.valueOf, so a null key yields the tag name null.
			StringBuffer sbName=new StringBuffer().append(entry.getKey());
			sb.append("\t<")
			  .append(sbName)
			  .append(">")
			  .append("<![CDATA[")
			  .append(FormatUtil.format(entry.getValue()))
			  .append("]]>")
			  .append("</")
			  .append(sbName)
			  .append(">\r\n");
			
   
         }
		
	    sb.append("</")
		     .append(name)
		     .append(">\r\n");

		return sb;
	}
	public StringBuffer toXMLStringBufferNoCdata() {
		return toXMLStringBufferNoCdata(this.name);
	}
	/**
	 * @param name
	 * @return
	 */
	public StringBuffer toXMLStringBufferNoCdata(String name) {
		StringBuffer sb=new StringBuffer();
		sb.append("<")
	     .append(name)
	     .append(">\r\n");
		
		Set set = entrySet();
		
	    // Same layout without the CDATA wrapper, so each formatted value sits directly between its
	    // tags.
	    for (Iterator I=set.iterator();I.hasNext();) {
	    	Object o = I.next();
	        Map.Entry entry = (Map.Entry)o;
			StringBuffer sbName=new StringBuffer().append(entry.getKey());
			sb.append("\t<")
			  .append(sbName)
			  .append(">")
			  .append(FormatUtil.format(entry.getValue()))
			  .append("</")
			  .append(sbName)
			  .append(">\r\n");
			
   
         }
		
	    sb.append("</")
		     .append(name)
		     .append(">\r\n");

		return sb;
	}
}
