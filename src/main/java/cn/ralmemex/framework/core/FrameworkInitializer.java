/*
 * Runs once at servlet start-up to set shared framework settings from the servlet's init
 * parameters, configure log4j, and then hand control to FrameworkInit. init writes static fields
 * on FrameworkConstant and UploadUtils that the file download and upload code reads later. destroy
 * reverses the logging setup when the container unloads the servlet.
 */
package cn.ralmemex.framework.core;

import cn.ralmemex.framework.fileserver.UploadUtils;
import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;

import java.io.FileInputStream;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

@SuppressWarnings("serial")
public class FrameworkInitializer extends HttpServlet {
	/**
	 * log4j is shut down after the servlet itself, so its appenders are flushed and closed last.
	 */
	public void destroy() {
		super.destroy();
        LogManager.shutdown();
	}
	public void init(ServletConfig config) throws ServletException {
		// The web application's root directory on disk; DownloadUtils builds the paths of stored
		// files from this value.
		FrameworkConstant.APP_CONTEXT_PATH = config.getServletContext().getRealPath("");
		String actioinXml = config.getInitParameter("actioinXml");
		// The flag is switched on only when the parameter is exactly "true"; any other value
		// leaves it unchanged.
		if(actioinXml!=null && !actioinXml.equals("") && actioinXml.equals("true")){
			FrameworkConstant.IS_NEED_ACTION_XML_DESCRIPTION=true;
		}
		String uploadcharset = config.getInitParameter("uploadcharset");
		if(uploadcharset!=null && !uploadcharset.equals("")){
			UploadUtils.charset= uploadcharset;
		}else{
			// When no charset is configured, uploads fall back to utf-8.
			UploadUtils.charset="utf-8";
		}
		try {
			// Logging is set up before FrameworkInit.init runs, so messages logged during
			// framework start-up use the configured log4j settings.
			processLog(config);
			FrameworkInit.init(config);
			logger.debug("****************");
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapping the failure in a ServletException tells the container that this servlet
			// failed to start.
			throw new ServletException(e);
		}
		
	}

	/**
	 * 处理log配置
	 * 
	 * @param config
	 */
	private void processLog(ServletConfig config) {
		// The configurator is chosen from the file extension: DOMConfigurator for ".xml" and a
		// Properties load for ".properties". Anything else is ignored. A missing or blank
		// parameter skips setup, and errors are printed but not rethrown.
		String sLog = config.getInitParameter("log4j");
		if (sLog != null && sLog.trim().length() > 0) {
			try {
				String sLogPath = config.getServletContext().getRealPath(sLog);
				System.out.println(sLogPath);
				if (sLog.lastIndexOf(".xml") != -1) {					
					DOMConfigurator.configure(sLogPath);
				}
				else if (sLog.lastIndexOf(".properties") != -1) {
					Properties properties = new Properties();
					properties.load(new FileInputStream(sLogPath));
					PropertyConfigurator.configure(properties);
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	static final long serialVersionUID = 0;
	private static Logger logger = LogService.newInstance().getLogger(
	FrameworkInitializer.class.getName());
}
