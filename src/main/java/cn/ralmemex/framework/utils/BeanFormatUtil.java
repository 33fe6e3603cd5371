/*
 * Renders a JavaBean as simple XML-like text. The outer element is named after the object's fully
 * qualified class name, and each readable property becomes a child element whose text is
 * FormatUtil.format of the getter result. Both methods walk the Introspector property descriptors
 * the same way and differ only in whether the value is wrapped in a CDATA section. Lines end in
 * CRLF and child elements are indented with a tab.
 */
package cn.ralmemex.framework.utils;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class BeanFormatUtil {
    public static String formatBeanToXml(Object obj) throws Exception {
        if (obj == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        BeanInfo bi = Introspector.getBeanInfo(obj.getClass());
        sb.append("<").append(obj.getClass().getName()).append(">").append("\r\n");
        // Write-only properties have no read method and are skipped; a getter returning null is
        // still emitted, since null is not an instance of Class.
        for (PropertyDescriptor pd : bi.getPropertyDescriptors()) {
            String propertyName = pd.getName();

            Method readMethod = pd.getReadMethod();
            if (readMethod == null) {
                continue;
            }
            // Introspector reports Object's getClass as the property named class, so its Class
            // value is dropped by the check below.
            Object result = readMethod.invoke(obj);
            //将CLass过滤掉
            if (!(result instanceof Class)) {
                sb.append("\t<").append(propertyName).append(">").append("<![CDATA[").append(FormatUtil.format(result)).append("]]>").append("</").append(propertyName).append(">").append("\r\n");
            }
        }
        sb.append("</").append(obj.getClass().getName()).append(">").append("\r\n");
        return sb.toString();
    }

    public static String formatBeanToXmlNoCdata(Object obj) throws Exception {
        if (obj == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        BeanInfo bi = Introspector.getBeanInfo(obj.getClass());
        sb.append("<").append(obj.getClass().getName()).append(">").append("\r\n");
        for (PropertyDescriptor pd : bi.getPropertyDescriptors()) {
            String propertyName = pd.getName();
            Method readMethod = pd.getReadMethod();
            if (readMethod == null) {
                continue;
            }
            Object result = readMethod.invoke(obj);

            //将CLass过滤掉
            if (!(result instanceof Class)) {
                sb.append("\t<").append(propertyName).append(">").append(FormatUtil.format(result)).append("</").append(propertyName).append(">").append("\r\n");
            }
        }
        sb.append("</").append(obj.getClass().getName()).append(">").append("\r\n");
        return sb.toString();
    }
}
