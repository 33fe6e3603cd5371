package cn.ralmemex.framework.cache;

import cn.ralmemex.framework.core.FrameworkConstant;

import java.io.InputStream;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/**
 * 框架缓存管理。
 * Holds the single EHCache CacheManager of the application and reads and writes the framework's
 * own cache, FrameworkConstant.FRAMEWORK_EHCACHE, which the cache config must declare.
 * The first getInstance call creates the manager: from the given config stream, or, without one,
 * from ehcache.xml at the classpath root. Later calls return the same instance.
 */
public class EHCacheManager {

	private static EHCacheManager instance = null;

	private CacheManager cacheManager = null;

	private EHCacheManager(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	/**
	 * 取得缓存管理实例(使用classpath下的ehcache.xml)
	 * 
	 * @return
	 */
	public static synchronized EHCacheManager getInstance() {
		if (instance == null) {
			instance = new EHCacheManager(CacheManager.create());
		}
		return instance;
	}

	/**
	 * 取得缓存管理实例(首次调用时使用给定的配置)
	 * 
	 * @param config
	 *            ehcache配置文件的输入流
	 * @return
	 */
	public static synchronized EHCacheManager getInstance(InputStream config) {
		if (instance == null) {
			instance = new EHCacheManager(CacheManager.create(config));
		}
		return instance;
	}

	/**
	 * 从框架缓存中取值, 没有时返回null
	 * 
	 * @param key
	 * @return
	 */
	public Object userGet(String key) {
		Element element = getCache().get(key);
		return element == null ? null : element.getObjectValue();
	}

	/**
	 * 向框架缓存中放值
	 * 
	 * @param key
	 * @param value
	 */
	public void userPut(String key, Object value) {
		getCache().put(new Element(key, value));
	}

	private Cache getCache() {
		return cacheManager.getCache(FrameworkConstant.FRAMEWORK_EHCACHE);
	}
}
