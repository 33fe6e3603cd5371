/*
 * A HashMap that also carries a bean name and writes its own entries as XML in the same layout as
 * DynaBean. It emits a root element named after the bean or a given name, then one tab-indented
 * child per entry in HashMap order. Each child is tagged by its key and holds the value passed
 * through FormatUtil.format, with or without CDATA.
 */
package cn.ralmemex.framework.po;

import cn.ralmemex.framework.utils.FormatUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 该类是一个动态Bean,继承自java.util.HashMap<K,V>
 */
public class DynaBeanMap<K,V> extends HashMap<K,V> implements DataBean {
	/**
	 * Used only as the root tag name. equals and hashCode come from HashMap, so two maps with the
	 * same entries compare equal whatever their names.
	 */
	private String beanName=null;
	public DynaBeanMap() {
	}
	
	public DynaBeanMap(String beanName) {
		this.beanName=beanName;
	}


    /**
     * @return Returns the name.
     */
    public String getBeanName() {
        return this.beanName;
    }
    /**
     * @param beanName The name to set.
     */
    public void setBeanName(String beanName) {
    	this.beanName = beanName;
    }




    /**
     * A null beanName, as the no-argument constructor leaves it, gives root tags <null> and
     * </null>.
     */
    public StringBuffer toXMLStringBuffer() {
        return toXMLStringBuffer(this.beanName);
    }
  
    /**
     * @param beanName
     * @return
     */
    public StringBuffer toXMLStringBuffer(String beanName) {
        StringBuffer sb=new StringBuffer();
        sb.append("<")
         .append(beanName)
         .append(">\r\n");
        
        Set set = entrySet();
        
        // For beanName "user" with one entry name, the output is "<user>\r\n\t<name><![CDATA[",
        // then the formatted value, then "]]></name>\r\n</user>\r\n".
        for (Iterator I=set.iterator();I.hasNext();) {
            Object o = I.next();
            Map.Entry entry = (Map.Entry)o;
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
             .append(beanName)
             .append(">\r\n");

        return sb;
    }
    
    public StringBuffer toXMLStringBufferNoCdata() {
        return toXMLStringBufferNoCdata(this.beanName);
    }
    /**
     * @param beanName
     * @return
     */
    public StringBuffer toXMLStringBufferNoCdata(String beanName) {
        StringBuffer sb=new StringBuffer();
        sb.append("<")
         .append(beanName)
         .append(">\r\n");
        
        Set set = entrySet();
        
        // Same loop without CDATA, so each formatted value sits directly between its tags.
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
             .append(beanName)
             .append(">\r\n");

        return sb;
    }    
}
