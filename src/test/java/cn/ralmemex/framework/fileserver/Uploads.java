package cn.ralmemex.framework.fileserver;

import cn.ralmemex.framework.WebApp;
import cn.ralmemex.framework.connection.ConnectionHelper;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Test helper of the file tests: multipart posts to the started example, and the file tables. */
class Uploads {
	private static final String BOUNDARY = "----h5-upload-boundary";

	/** A file part for post: name of the file as the client sends it, and its bytes. */
	static Object[] file(String fileName, byte[] data) {
		return new Object[] { fileName, data };
	}

	/** multipart/form-data POST; parts are name, value pairs, the value a String or a file(...). */
	static byte[] post(String path, Object... parts) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < parts.length; i += 2) {
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\"").getBytes("UTF-8"));
			if (parts[i + 1] instanceof Object[]) {
				Object[] f = (Object[]) parts[i + 1];
				body.write(("; filename=\"" + f[0] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				body.write((byte[]) f[1]);
			} else {
				body.write(("\r\n\r\n" + parts[i + 1]).getBytes("UTF-8"));
			}
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		HttpURLConnection con = WebApp.open(path);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		return WebApp.call(con, body.toByteArray());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The first row of a query with one parameter, column name to value; empty when none. */
	static Map<String, Object> row(String sql, String param) throws Exception {
		Connection con = ConnectionHelper.getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			Map<String, Object> row = new HashMap<String, Object>();
			if (rs.next()) {
				for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
					row.put(rs.getMetaData().getColumnLabel(c).toUpperCase(), rs.getObject(c));
				}
			}
			return row;
		} finally {
			con.close();
		}
	}

	static int update(String sql, Object... params) throws Exception {
		Connection con = ConnectionHelper.getConnection();
		try {
			con.setAutoCommit(true);
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			con.close();
		}
	}
}
