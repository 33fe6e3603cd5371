/*
 * Configures file upload handling from a parameter map: either the one passed in or, when config
 * is "table", one read from the FILEUPLOAD_CONFIG table. doFile chooses local or FTP writing, and
 * both paths run doLocal. doLocal sets the permitted types, the size limit and the temp and final
 * folders, creating any that are missing. FTP mode also loads FTP_INFO rows, which getFtp hands
 * out in rotation. The results live in public static fields, so they hold their defaults until
 * initialize has run.
 */
package cn.ralmemex.framework.service;

import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.core.FrameworkConstant;
import cn.ralmemex.framework.po.CQuery;
import cn.ralmemex.framework.po.CQueryFactoryTool;

import java.io.File;
import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * <p>
 * File Server Service.
 * </p>
 * 
 */
public class FileServerService implements Service {

	public static String stempfile = ""; // 文件服务器临时文件夹
	public static String sfinalfile = ""; // 文件服务器正式文件夹
	public static String sfinalfileRelative = ""; // 文件服务器正式相对文件夹
	public static String sfaileimage = ""; // 失败图片

	/**
	 * Limit in bytes, derived by doMaxSize from the text form below.
	 */
	public static long maxuploadsize = 0;// 最大上传大小
	
	public static String sMaxUploadSize = "";//最大上传大小的字符串表达式

	/**
	 * Taken from fileidtype; 1 when that is absent or blank.
	 */
	public static short FILE_ID_TYPE = 1;// 上传文件名方式

	public static short DEFAULT_WRITE_TYPE = 1; // 默认写入文件方式 (1为本地存储，2为FTP)

	/**
	 * FTP_INFO rows as maps. initFtpInfo replaces the list whole, and getFtp cycles through it.
	 */
	public static List listFtpInfo = new LinkedList();
	
	public static String fileSaveTableName = null; //文件持久化表名

	/**
	 * 是否启用上传文件类型限制
	 */
	public static boolean blnPermit = false;

	/**
	 * 可以上传的文件类型列表
	 */
	public static List<String> listPermitFile = new LinkedList<String>();

	public void destory() throws Exception {

	}

	public String getName() {
		return null;
	}

	/**
	 * 设置文件持久化 表名.
	 * 
	 * @param paraMap
	 */
	private void doFileTable(HashMap paraMap){
		fileSaveTableName = (paraMap.get("tablename") == null || paraMap.get("tablename").equals("")) ? "PCS_HX_PICFILE":(String)paraMap.get("tablename");
	}
	
	/**
	 * 设置FileId 方式.
	 * 
	 * @param paraMap
	 */
	private void doFileIdType(HashMap paraMap) {
		String sFileidtype = (String) paraMap.get("fileidtype");
		if (sFileidtype != null && !sFileidtype.trim().equals("")) {
			// A non-numeric value throws NumberFormatException. In file mode this escapes
			// initialize; in table mode doTable logs it.
			FILE_ID_TYPE = Short.parseShort(sFileidtype);
		} else {
			FILE_ID_TYPE = 1;
		}
	}

	/**
	 * 是否启用权限控制
	 * 
	 * @param paraMap
	 */
	private void doPermit(HashMap paraMap) {
		String sPermitFile = (String) paraMap.get("permitfile");
		// An empty value or * means no restriction. Types are lower-cased, so "JPG;png" permits
		// jpg and png. doPermit only appends to the list.
		if (sPermitFile != null && !sPermitFile.equals("") && !sPermitFile.equals("*")) {
			String[] strs = sPermitFile.split(";");
			for (String s : strs) {
				listPermitFile.add(s.toLowerCase());
			}
			blnPermit = true;
		}else{
			blnPermit = false;
		}
	}

	private void doMaxSize(HashMap paraMap) {
		// The last two characters are the unit. "512kb" gives 512 × 1024 = 524288 bytes, and the
		// default "1mb" gives 1048576. Any other suffix leaves the number unscaled, and a
		// non-numeric prefix throws NumberFormatException.
		String smaxUploadSize = paraMap.get("maxuploadsize") == null ? "1mb"
				: (String) paraMap.get("maxuploadsize");
		sMaxUploadSize = smaxUploadSize.trim().toLowerCase();
		String tmp = smaxUploadSize.substring(smaxUploadSize.length() - 2);//取出单位
		String sSize = smaxUploadSize.substring(0, smaxUploadSize.length() - 2);//获得大小
		long lSize = Long.parseLong(sSize);
		if(tmp.equalsIgnoreCase("kb")){
			lSize = lSize * 1024;
		}else if(tmp.equalsIgnoreCase("mb")){
			lSize = lSize * 1024 * 1024;
		}
		maxuploadsize = lSize;
	}

	private void doLocal(HashMap paraMap) {
		doPermit(paraMap);
		doMaxSize(paraMap);
		// Both folder defaults are relative paths that get joined to a base below.
		stempfile = paraMap.get("tempfile") == null ? "/upload/temp"
				: (String) paraMap.get("tempfile");
		sfinalfile = paraMap.get("finalfile") == null ? "/upload/final"
				: (String) paraMap.get("finalfile");
		// 暂时先设置成相同
		sfinalfileRelative = sfinalfile;
		sfaileimage = paraMap.get("faileimage") == null ? ""
				: (String) paraMap.get("faileimage");
		File tempfile = null;
		File finalfile = null;
		// mkdirs results are only logged, so a folder that cannot be created does not stop
		// initialization.
		boolean blnTemp = true;
		boolean blnFinal = true;

		// 绝对路径
		String absolutepath = (String) paraMap.get("absolutepath");
		try {
			// With absolutepath, the joined path goes through pathChange. Without it, only the
			// relative part does, and it is appended to APP_CONTEXT_PATH. sfinalfileRelative keeps
			// the unjoined value.
			if (absolutepath != null && !absolutepath.trim().equals("")) {
				// 如果存在绝对路径，就根据绝对路径处理
				stempfile = cn.ralmemex.framework.utils.FileUtil
						.pathChange(absolutepath + stempfile);
				tempfile = new File(stempfile);
				sfinalfile = cn.ralmemex.framework.utils.FileUtil
						.pathChange(absolutepath + sfinalfile);
				finalfile = new File(sfinalfile);
				// 如果不存在临时文件夹,创建
				if (!tempfile.exists()) {
					blnTemp = tempfile.mkdirs();
					if (blnTemp) {
						logger.debug("创建临时上传文件夹成功");
					}
				}
				// 如果不存在正式文件夹,创建
				if (!finalfile.exists()) {
					blnFinal = finalfile.mkdirs();
					if (blnFinal) {
						logger.debug("创建正式上传文件夹成功");
					}
				}

			} else {
				stempfile = FrameworkConstant.APP_CONTEXT_PATH
						+ cn.ralmemex.framework.utils.FileUtil.pathChange(stempfile);
				tempfile = new File(stempfile);

				sfinalfile = FrameworkConstant.APP_CONTEXT_PATH
						+ cn.ralmemex.framework.utils.FileUtil.pathChange(sfinalfile);
				finalfile = new File(sfinalfile);

				// 如果不存在临时文件夹,创建
				if (!tempfile.exists()) {
					blnTemp = tempfile.mkdirs();
					if (blnTemp) {
						logger.debug("创建临时上传文件夹成功");
					}
				}
				// 如果不存在正式文件夹,创建
				if (!finalfile.exists()) {
					blnFinal = finalfile.mkdirs();
					if (blnFinal) {
						logger.debug("创建正式上传文件夹成功");
					}
				}
			}
		} catch (Exception e) {
			logger.error("FileServer加载错误", e);
		}
	}

	private void doFtp(HashMap paraMap) {
		try {
			// The folders, size limit and permitted types are set even when FTP info fails to load.
			doLocal(paraMap);
			// If loading FTP_INFO fails, the error is logged here and listFtpInfo keeps its
			// earlier contents.
			initFtpInfo();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

	/**
	 * 初始化FTP信息
	 * @throws Exception
	 */
	public static void initFtpInfo() throws Exception {
		List list = new LinkedList();
		Connection con = null;
		try {
			// Blocks the initializing thread for five seconds before connecting.
			Thread.sleep(5000);
			con = ConnectionHelper.getConnection();
			con.setAutoCommit(false);

			StringBuffer sql = new StringBuffer();
			sql
					.append("select * from FTP_INFO");

			CQuery query = CQueryFactoryTool.createFactory().createCQuery();// 新建查询对象
			query.setCommand(sql.toString());

			// Each row becomes a map, which getFtp later casts to HashMap<String, String>.
			list = query.getDynaBeanMapList("FTP_INFO", con);

			con.commit();
			logger.info("初始化数据库FTP信息成功");
		} catch (Exception e) {
			logger.error("初始化数据库FTP信息失败", e);
			throw e;
		} finally {
			ConnectionHelper.finalRelease(con);
		}
		// Assigned only after a successful commit, so readers see either the old list or the
		// complete new one.
		listFtpInfo = list;
	}

	/**
	 * Shared position of the next entry; getFtp is synchronized so that concurrent callers each
	 * advance it once.
	 */
	private static int index = 0;

	/**
	 * With three rows, successive calls return rows 0, 1, 2, 0 and so on. Returns null when no FTP
	 * info is loaded.
	 */
	public synchronized static HashMap<String, String> getFtp() throws Exception {
		if(listFtpInfo == null || listFtpInfo.size() <= 0){
			return null;
		}
		HashMap<String, String> hm = (HashMap<String, String>) listFtpInfo
				.get(index++);
		if (index >= listFtpInfo.size()) {
			index = 0;
		}
		
		return hm;
	}

	/**
	 * 从数据库读取上传配置参数
	 * 
	 * @throws Exception
	 */
	private HashMap<String, String> initDb()
			throws Exception {
		HashMap<String, String> paraMap = new HashMap<String, String>();
		Connection con = null;
		try {
			Thread.sleep(5000);
			con = ConnectionHelper.getConnection();
			con.setAutoCommit(false);

			StringBuffer sql = new StringBuffer();
			sql
					.append("select PARAM_NAME,PARAM_VALUE from FILEUPLOAD_CONFIG");

			CQuery query = CQueryFactoryTool.createFactory().createCQuery();// 新建查询对象
			query.setCommand(sql.toString());

			// Columns 1 and 2 become key and value. Rows must therefore use the same PARAM_NAME
			// keys the map setup reads, such as type, tempfile or maxuploadsize.
			paraMap = (HashMap<String, String>) query.getKeyValueHashMap(con, 1,
					2);

			con.commit();
			logger.info("初始化数据库参数信息成功");
		} catch (Exception e) {
			logger.error("初始化数据库参数信息失败", e);
			throw e;
		} finally {
			ConnectionHelper.finalRelease(con);
		}
		return paraMap;
	}

	/**
	 * The passed map is ignored here, and any database or setup failure is logged rather than
	 * rethrown.
	 */
	private void doTable(HashMap paraMap) {
		try {
			HashMap<String, String> hm = initDb();
			doFile(hm);
		} catch (Exception e) {
			logger.error("处理数据库表参数失败", e);
		}
	}

	private void doFile(HashMap paraMap) {
		String type = (String) paraMap.get("type");
		// Only a type of ftp, in any case, selects FTP; a missing or other value means local
		// storage.
		if (type != null && "ftp".equalsIgnoreCase(type)) {
			DEFAULT_WRITE_TYPE = 2;
			doFtp(paraMap);
		} else {
			DEFAULT_WRITE_TYPE = 1;
			doLocal(paraMap);
		}
		doFileIdType(paraMap);
	}

	@SuppressWarnings("unchecked")
	public void initialize(HashMap paraMap) {
		String sStartService = (String) paraMap.get("StartService");
		if (sStartService.equalsIgnoreCase("true")) {
			String config = (String) paraMap.get("config");
			// Only config "table" reads settings from the database; any other value uses the
			// passed map itself.
			if (config != null && "table".equalsIgnoreCase(config)) {
				doTable(paraMap);
			} else {
				doFile(paraMap);
			}
			// The table name comes from the passed map even in table mode.
			doFileTable(paraMap);
		}
	}

	private static Logger logger = LogManager.getLogger(FileServerService.class
			.getName());
}
