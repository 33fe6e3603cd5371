package cn.ralmemex.framework.connection;

import cn.ralmemex.framework.cfg.Settings;
import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 * 数据库连接工具类
 * 
 * Hands out connections from the default pool (set by BeanUtils.initBeansMap) and from the
 * extended pools (filled by service/ExtendDBService). The release methods close the result set
 * and the statement only: the connection stays open because the caller goes on using and
 * committing it. Only finalRelease closes a connection.
 */
public class ConnectionHelper {

	/**
	 * 扩展数据源, db name -> c3p0 pool
	 */
	public static HashMap<String, ComboPooledDataSource> hmExtendDb = new HashMap<String, ComboPooledDataSource>();

	private static Settings settings = null;

	public static void setSettings(Settings settings) {
		ConnectionHelper.settings = settings;
	}

	/**
	 * 从默认连接池取得连接
	 * 
	 * @return
	 * @throws SQLException
	 */
	public static Connection getConnection() throws SQLException {
		return settings.getConnectionProvider().getConnection();
	}

	/**
	 * 从扩展数据源取得连接
	 * 
	 * @param name
	 *            extenddb配置文件中db的name
	 * @return
	 * @throws SQLException
	 */
	public static Connection getConnection(String name) throws SQLException {
		return hmExtendDb.get(name).getConnection();
	}

	/**
	 * 关闭连接(放回连接池)。
	 * A null connection is ignored, and a connection already closed is left alone, so calling
	 * this twice is harmless.
	 * 
	 * @param con
	 */
	public static void finalRelease(Connection con) {
		if (con == null) {
			return;
		}
		try {
			if (!con.isClosed()) {
				con.close();
			}
		} catch (SQLException e) {
			logger.error("关闭数据库连接失败", e);
		}
	}

	/**
	 * 关闭ResultSet和Statement
	 * 
	 * @param rs
	 * @param stmt
	 */
	public static void release(ResultSet rs, Statement stmt) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				logger.error("关闭ResultSet失败", e);
			}
		}
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				logger.error("关闭Statement失败", e);
			}
		}
	}

	/**
	 * 关闭Statement, 连接不关闭
	 * 
	 * @param stmt
	 * @param con
	 */
	public static void release(Statement stmt, Connection con) {
		release(null, stmt);
	}

	/**
	 * 关闭ResultSet和Statement, 连接不关闭
	 * 
	 * @param rs
	 * @param stmt
	 * @param con
	 */
	public static void release(ResultSet rs, Statement stmt, Connection con) {
		release(rs, stmt);
	}

	private static Logger logger = LogService.newInstance().getLogger(ConnectionHelper.class.getName());
}
