package cn.ralmemex.framework.cfg;

import cn.ralmemex.framework.connection.ConnectionProvider;

/**
 * 持久层设置。
 * Built by po/config/Configuration from the persistence file and handed to ConnectionHelper,
 * which takes every default connection from its provider.
 */
public class Settings {

	private ConnectionProvider connectionProvider = null;

	/**
	 * 获取连接池
	 * 
	 * @return
	 */
	public ConnectionProvider getConnectionProvider() {
		return connectionProvider;
	}

	/**
	 * 设置连接池
	 * 
	 * @param connectionProvider
	 */
	public void setConnectionProvider(ConnectionProvider connectionProvider) {
		this.connectionProvider = connectionProvider;
	}
}
