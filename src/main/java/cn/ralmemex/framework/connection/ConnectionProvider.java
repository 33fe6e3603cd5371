package cn.ralmemex.framework.connection;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 数据库连接池。
 * Wraps the c3p0 pool built by ConnectionProviderFactory. Closing a connection taken from here
 * hands it back to the pool.
 */
public class ConnectionProvider {

	private ComboPooledDataSource dataSource = null;

	public ConnectionProvider(ComboPooledDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * 从连接池中取得一个连接
	 * 
	 * @return
	 * @throws SQLException
	 */
	public Connection getConnection() throws SQLException {
		return dataSource.getConnection();
	}
}
