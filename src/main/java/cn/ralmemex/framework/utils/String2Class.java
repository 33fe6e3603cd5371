/*
 * Loads a class by its qualified name through Class.forName. When loading fails it prints the name
 * and returns null instead of throwing.
 */
package cn.ralmemex.framework.utils;

/**
 * 将传入的字符串转换为Class
 * 
 */
public class String2Class {
	

	public static Class convert(String className){
		 Class curClass;
		 try {
			 curClass = Class.forName(className);
			 return curClass;
		 } catch (Exception e) {
			 System.out.println("No classfound:" + className);
			 return null;
		 }
	}
}
