/*
 * Reads and inserts rows of the CUSP_UPLOAD_FILE table. A lookup by FILE_ID returns one row as a
 * DynaBeanMap, and DownloadUtils uses it to find a stored file. The insert writes seven columns
 * from a CuspUploadFilePO and closes the caller's connection when it finishes.
 */
package cn.ralmemex.framework.fileserver;

import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.po.CQuery;
import cn.ralmemex.framework.po.CQueryFactoryTool;
import cn.ralmemex.framework.po.DAO;
import cn.ralmemex.framework.po.DynaBeanMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

public class CuspUploadFileDao extends DAO
{
	/**
	 * 根据fileId获取该表的一条记录.
	 * <p></p>
	 * @param con
	 * @param fileId
	 * @return	返回该表的一条记录.
	 * @throws Exception
	 */
	public static DynaBeanMap getCuspUploadFileById(Connection con,String fileId) throws Exception{
		
		StringBuffer sql =  new StringBuffer();
		
		sql.append("select * from CUSP_UPLOAD_FILE where FILE_ID=?");
		
		CQuery query = CQueryFactoryTool.createFactory().createCQuery();
		
		query.setCommand(sql.toString());
		// FILE_ID is bound as parameter 1, not joined into the SQL text.
		query.setString(1,fileId);
		
		// The table name passed here labels the returned map. DownloadUtils treats a null or empty
		// map as "no such file".
		return query.getDynaBeanMap("CUSP_UPLOAD_FILE",con);
	}
	
	/**
	 * 向表注入一条记录，并返回受影响的记录数.
	 * <p></p>
	 * @param con
	 * @param cuspUploadFilePO
	 * @return 受影响的记录数
	 * @throws Exception
	 */
	public static int insertCuspUploadFile(Connection con,CuspUploadFilePO cuspUploadFilePO) throws Exception{
		PreparedStatement pstmt = null;
		try {
			String sql="insert into CUSP_UPLOAD_FILE(FILE_ID,FILE_NAME,FILE_EXTEND_NAME,FILE_SIZE,FILE_RELATIVE_URL,CREATE_BY,CREATE_DATE) values(?,?,?,?,?,?,?)";
			// The placeholders follow the column list: id, name, extension, size, relative URL,
			// creator, creation time.
			pstmt=con.prepareStatement(sql);
			pstmt.setString(1,cuspUploadFilePO.getFileId());
			pstmt.setString(2,cuspUploadFilePO.getFileName());
			pstmt.setString(3,cuspUploadFilePO.getFileExtendName());
			pstmt.setLong(4,cuspUploadFilePO.getFileSize());
			pstmt.setString(5,cuspUploadFilePO.getFileRelativeUrl());
			pstmt.setString(6,cuspUploadFilePO.getCreateBy());
			// A null create date throws NullPointerException here; the catch below turns that into
			// a return of 0.
			pstmt.setTimestamp(7,new Timestamp(cuspUploadFilePO.getCreateDate().getTime())); 
			
			return pstmt.executeUpdate();
		}catch(Exception e ){
			logger.debug("insertCuspUploadFile异常",e);
			// Any failure is logged at debug level and shows up only as 0 rows affected, so
			// callers cannot tell an error from an insert that wrote nothing.
			return 0;
		}finally{
			// Both the statement and the connection are released whether the insert succeeds or
			// fails, so the caller must not use con after this call.
			ConnectionHelper.release(pstmt,con);
		}
	}
}
