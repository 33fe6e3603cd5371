package cn.ralmemex.framework.utils;

/**
 * 反射辅助类
 */
public class ReflectHelper {

	/**
	 * 按类名加载类
	 * <br>先用当前线程的上下文类加载器,找不到时再用Class.forName
	 * 
	 * @param name
	 *            类的完全限定名
	 * @return
	 * @throws ClassNotFoundException
	 */
	public static Class classForName(String name) throws ClassNotFoundException {
		try {
			ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
			if (contextClassLoader != null) {
				return contextClassLoader.loadClass(name);
			}
		} catch (Exception e) {
			// falls through to Class.forName
		}
		return Class.forName(name);
	}
}
