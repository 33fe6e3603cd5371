/*
 * Turns persistence properties into a ready c3p0 pool. It sets the JDBC driver, URL and
 * credentials, then applies the pool sizes and timings. It logs the URL with the final sizes and
 * returns the pool wrapped in a ConnectionProvider. The only failure it raises itself is a driver
 * class that c3p0 rejects.
 */
package cn.ralmemex.framework.connection;

import cn.ralmemex.framework.exception.FramewokException;
import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;
import cn.ralmemex.framework.utils.PropertiesHelper;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;
import java.util.Properties;

/**
 * 连接池工厂
 */
public class ConnectionProviderFactory {

	/**
	 * 根据持久层配置文件的属性建立c3p0连接池
	 * 
	 * Reads hibernate.connection.driver_class, url, username and password (already decrypted by
	 * Configuration). The hibernate.c3p0.* sizes are optional: a missing one keeps the c3p0
	 * default, and the pool opens with min_size connections as in ExtendDBService.
	 * 
	 * @param properties
	 * @return
	 * @throws FramewokException
	 */
	public static ConnectionProvider newConnectionProvider(Properties properties) throws FramewokException {
		String jdbcDriverClass = properties.getProperty("hibernate.connection.driver_class");
		String jdbcUrl = properties.getProperty("hibernate.connection.url");
		String user = properties.getProperty("hibernate.connection.username");
		String password = properties.getProperty("hibernate.connection.password");

		ComboPooledDataSource cpds = new ComboPooledDataSource();
		try {
			// A PropertyVetoException from c3p0 is rethrown as FramewokException naming the class,
			// so setup stops here.
			cpds.setDriverClass(jdbcDriverClass);
		} catch (PropertyVetoException e) {
			throw new FramewokException("could not load JDBC driver class: " + jdbcDriverClass, e);
		}
		cpds.setJdbcUrl(jdbcUrl);
		cpds.setUser(user);
		cpds.setPassword(password);

		// The fresh pool's own value is the fallback for each key. For example, min_size=5 sets
		// both the initial and the minimum pool size to 5, because both setters receive the same
		// number.
		int minPoolSize = PropertiesHelper.getInt("hibernate.c3p0.min_size", properties, cpds.getMinPoolSize());
		cpds.setInitialPoolSize(minPoolSize);
		cpds.setMinPoolSize(minPoolSize);
		cpds.setMaxPoolSize(PropertiesHelper.getInt("hibernate.c3p0.max_size", properties, cpds.getMaxPoolSize()));
		// hibernate.c3p0.timeout maps to maxIdleTime, which c3p0 counts in seconds, as it does
		// idle_test_period.
		cpds.setMaxIdleTime(PropertiesHelper.getInt("hibernate.c3p0.timeout", properties, cpds.getMaxIdleTime()));
		cpds.setMaxStatements(PropertiesHelper.getInt("hibernate.c3p0.max_statements", properties, cpds.getMaxStatements()));
		cpds.setAcquireIncrement(PropertiesHelper.getInt("hibernate.c3p0.acquire_increment", properties, cpds.getAcquireIncrement()));
		cpds.setIdleConnectionTestPeriod(PropertiesHelper.getInt("hibernate.c3p0.idle_test_period", properties, cpds.getIdleConnectionTestPeriod()));

		// Only the URL and the two sizes are logged, never the user or password.
		logger.info("c3p0 connection pool: " + jdbcUrl + " min=" + cpds.getMinPoolSize() + " max=" + cpds.getMaxPoolSize());
		return new ConnectionProvider(cpds);
	}

	private static Logger logger = LogService.newInstance().getLogger(ConnectionProviderFactory.class.getName());
}
