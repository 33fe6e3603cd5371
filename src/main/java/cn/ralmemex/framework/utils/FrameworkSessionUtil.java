/*
 * Reads and writes values kept in the session attribute "hmSessionData", a HashMap from key to
 * ActionContextDataBean holder. When that attribute is not a HashMap, each method returns null or
 * false, or prints nothing. Getting returns the holder's getValues(); setting only replaces the
 * value inside an existing holder and never adds a key, so keys must already have been put into
 * the map.
 */
package cn.ralmemex.framework.utils;

import cn.ralmemex.framework.actions.ActionContextDataBean;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class FrameworkSessionUtil {

	public FrameworkSessionUtil() {
	}
	public static void printSessionValue(HttpSession session){
		// Prints every key with its holder's value to standard output.
		Object obj = session.getAttribute("hmSessionData");
		if(obj instanceof HashMap)
		{
			HashMap<String,ActionContextDataBean> hm = (HashMap)obj;
			for(Map.Entry<String,ActionContextDataBean> entry : hm.entrySet())
			{
				String key = entry.getKey();
				ActionContextDataBean acdb = entry.getValue();
				Object value = acdb.getValues();
				System.out.println("key="+key+" value="+value);
			}
		}
	}

    public static Object getSessionValue(HttpSession session,String key){
        Object obj = session.getAttribute("hmSessionData");
        if(obj instanceof HashMap)
        {
            HashMap hm = (HashMap)obj;
            Object oValue = hm.get(key);
            if(oValue instanceof ActionContextDataBean)
            {
                ActionContextDataBean acdb = (ActionContextDataBean)oValue;
                return acdb.getValues();
            }else{
                return null;
            }
        }else{
            return null;
        }
    }

    public static boolean setSessionValue(HttpSession session,String key,Object obj){
        Object o = session.getAttribute("hmSessionData");
        if(o instanceof HashMap)
        {
            HashMap hm = (HashMap)o;
            Object oValue = hm.get(key);
            // Returns false when the key is absent or maps to something other than an
            // ActionContextDataBean; the map itself is never changed.
            if(oValue instanceof ActionContextDataBean)
            {
                ActionContextDataBean acdb = (ActionContextDataBean)oValue;
                acdb.setValues(obj);
                return true;
            }
            return false;
        }else{
            return false;
        }
    }	

    //取得session里面的所有关键字
    public static String[] getSessionKeys(HttpSession session){
        Object obj = session.getAttribute("hmSessionData");
        if(obj instanceof HashMap)
        {
            HashMap hm = (HashMap)obj;
            Object[] os = null;
            // toArray(new String[0]) returns a String[], so the cast below holds; a key that is
            // not a String would make toArray throw ArrayStoreException.
            os = hm.keySet().toArray(new String[0]);
            if(os != null)
            {
                return (String[])os;
            }else{
                return null;
            }
        }else{
            return null;
        }

    }	



}
