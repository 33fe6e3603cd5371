package cn.ralmemex.framework.fileserver;

import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.utils.FileUtil;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/** Test helper of the file tests: the file tables and upload objects. */
class Uploads {
	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** An UploadFilePO as the channels make it: the client's file name and its bytes, a new id. */
	static UploadFilePO po(String name, byte[] data) throws Exception {
		FileItem item = new DiskFileItemFactory().createItem("file", "application/octet-stream", false, name);
		OutputStream os = item.getOutputStream();
		os.write(data);
		os.close();
		UploadFilePO po = new UploadFilePO();
		po.setFileItem(item);
		po.setFileId("h5-" + System.nanoTime());
		po.setFileName(name);
		po.setOldFileName(name);
		po.setFileExtendName(FileUtil.getExtendName(name));
		po.setFileSize((long) data.length);
		return po;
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
