/*
 * Serves stored upload files by id over HTTP. doDownload opens a transaction, looks up the file
 * record, and passes it to showImage with a type. That type picks one output: the raw file as a
 * download, the raw file as an image, an HTML page that loads the image in a second request
 * through DownloadFileServlet with a resizing script, or a placeholder image or page. A missing id
 * or record always leads to one of the placeholder types, so only those branches run with no
 * record.
 */
package cn.ralmemex.framework.fileserver;

import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.core.FrameworkConstant;
import cn.ralmemex.framework.po.DynaBeanMap;
import cn.ralmemex.framework.service.FileServerService;
import cn.ralmemex.framework.utils.FileUtil;
import cn.ralmemex.framework.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * 下载文件共用函数.
 */
public class DownloadUtils {
	
	/**
	 * 进行文件下载
	 * <p>请求参数: fileId(文件ID); type(下载类型 attachment:下载, img:图片显示);
	 * width/height(图片的宽度/高度, 等于original则为原图, 否则为指定值);
	 * htmlScroll(html显示时是否允许滚动条, no为不允许)</p>
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void doDownload(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		
		Connection con = null;
		try{
			// Autocommit is off so the lookup runs inside one transaction. It is committed after
			// the response is written and rolled back on any exception.
			con=ConnectionHelper.getConnection();
			con.setAutoCommit(false);
			//进行文件下载
			this.downloadFile(request,response,con);
			con.commit();
		}catch(Exception e){
			if (con != null) {
				con.rollback();
			}
			// The exception is logged and not rethrown, so the client receives whatever was
			// written before the failure.
			logger.debug("下载文件异常.",e);
		}finally{
			// The connection is released on every path, including after a rollback.
			ConnectionHelper.finalRelease(con);
		}
	}

    
    /**
     * 进行文件下载
     * @param request
     * @param response
     * @throws Exception
     */
    private void downloadFile(HttpServletRequest request, HttpServletResponse response,Connection con) throws Exception {
        String fileId = request.getParameter("fileId");
        String type = request.getParameter("type");
        if (type == null || type.equals("")) {
            type = "attachment";
        }
        if(fileId!=null && !fileId.equals("")){
            DynaBeanMap dbm = CuspUploadFileDao.getCuspUploadFileById(con, fileId);
            // With no record, type is replaced by "noimg" when the caller asked for noimg and by
            // "htmlnoimg" otherwise. The branches that read dbm therefore never see null. For
            // example, type=img with an unknown id returns the HTML placeholder page.
            if(dbm==null || dbm.size()==0){
            	this.showImage(request, response, null, (type.equalsIgnoreCase("noimg")?"noimg":"htmlnoimg"));
            } else {
            	this.showImage(request, response, dbm, type);
            }
        } else {
        	// A missing fileId is treated the same as an unknown one.
        	this.showImage(request, response, null, (type.equalsIgnoreCase("noimg")?"noimg":"htmlnoimg"));
        }
    }

	/**
	 * The type checks are separate ifs compared case-insensitively. The five names differ, so at
	 * most one branch runs, and an unknown type writes nothing. The attachment, img and htmlimg
	 * branches need a non-null dbm.
	 */
	private void showImage(HttpServletRequest request, HttpServletResponse response,DynaBeanMap dbm,String type) throws Exception {

        String fileId = request.getParameter("fileId");
        /** 图片资源的宽度 */
        String width = request.getParameter("width");
        /** 图片资源的高度 */
        String height = request.getParameter("height");
        /** html显示时候,是否允许图片显示的DIV有滚动条 */
        String htmlScroll = request.getParameter("htmlScroll");

        if (width ==null || width.equals("")) {
            // 170 by 168 is the default box the image is fitted into.
            width = "170";
        }
        if (height ==null || height.equals("")) {
            height = "168";
		}
        
        /** 原始图片的高标志 */
	    boolean blnHeight=false;
	    /** 原始图片的宽标志 */
	    boolean blnWidth=false;
	    // "original" in either dimension drops the size box, and the image is shown at its natural
	    // size (see the resizeimg call below).
	    if(height.equalsIgnoreCase("original")){
	        blnHeight=true;
	    }
	    if(width.equalsIgnoreCase("original")){
	        blnWidth=true;
	    }        
	    // 宽高会写入脚本, 只接受数字
	    if(!blnWidth && !width.matches("\\d+(\\.\\d+)?")){
	        width = "170";
	    }
	    if(!blnHeight && !height.matches("\\d+(\\.\\d+)?")){
	        height = "168";
	    }

        if (type == null || type.equals("")) {
            type = "attachment";
            
        }
        if (htmlScroll ==null || htmlScroll.equals("")) {
            // The default "no" adds scroll="no" to the BODY tag.
            htmlScroll = "no";
        }        

       // The file name's bytes in the platform charset are re-read as ISO-8859-1, so each byte
       // passes unchanged into the header value.
       if (type.equalsIgnoreCase("attachment") ) {    		
	        // 必须先设置response的头部
			response.setHeader("Content-disposition", "attachment; " + "filename="
			        + new String(dbm.get("FILE_NAME").toString().getBytes(),"iso-8859-1"));
		
			// Files are stored under their FILE_ID, not their name. For example, root /app,
			// FILE_RELATIVE_URL "files" and id abc give /app/files/abc.
			FileInputStream fis = new FileInputStream(FrameworkConstant.APP_CONTEXT_PATH+System.getProperty("file.separator") + dbm.get("FILE_RELATIVE_URL")+System.getProperty("file.separator") + dbm.get("FILE_ID"));
			OutputStream os = response.getOutputStream();
			// Copies in 4096-byte chunks. The response stream is closed before the file stream.
			StreamUtils.copy(fis, os, 4096);
			os.close();
			
			if (fis!=null) {
			    fis.close();
			}
    	}
    	//HTML IFRAME 文件类型时显示图片的界面
        if (type.equalsIgnoreCase("htmlimg") ) {
            response.setContentType("text/html; charset=GBK");

            PrintWriter out = response.getWriter();
            StringBuffer sbHtml = new StringBuffer();
            sbHtml.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">")
            .append("<HTML>")
			.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=GBK\">")
            .append("  <HEAD><TITLE>2cusp图像显示</TITLE></HEAD>")
            .append("  <BODY ").append((htmlScroll.equalsIgnoreCase("no")?"scroll=\"no\"":"")).append(" topmargin=0  leftmargin=0>")
            .append("<img src=\"DownloadFileServlet?fileId=")
            .append(escapeHtml(fileId))
            .append("&type=img\"")
            .append(" onload=\"javascript:resizeimg(this")
            .append((!blnWidth && !blnHeight)?",":")")
            .append((!blnWidth && !blnHeight)?(width + ","):"")
            .append((!blnWidth && !blnHeight)?(height + ")"):"")
            .append("\" />")
            .append(getImageJs())
            .append("</BODY>")
            .append("</HTML>");
            out.println(sbHtml.toString());
            out.flush();
            out.close();
        }
        if (type.equalsIgnoreCase("img") ) {
        	// The content type is image/jpeg whatever the stored file's real format is.
        	response.setContentType("image/jpeg");

            //设置页面不缓存 
            response.addHeader("pragma", "NO-cache"); 
            response.addHeader("Cache-Control", "no-cache"); 
            response.addDateHeader("Expries", 0); 
            FileInputStream fis = new FileInputStream(FrameworkConstant.APP_CONTEXT_PATH+System.getProperty("file.separator") + dbm.get("FILE_RELATIVE_URL")+System.getProperty("file.separator") + dbm.get("FILE_ID"));
			OutputStream os = response.getOutputStream();
			StreamUtils.copy(fis, os, 4096);
			os.close();
			
			if (fis!=null) {
			    fis.close();
			}
        }
        //HTML IFRAME 文件没有找到时显示图片的界面
        if (type.equalsIgnoreCase("htmlnoimg") ) {
            response.setContentType("text/html; charset=GBK");

            PrintWriter out = response.getWriter();
            StringBuffer sbHtml = new StringBuffer();
            sbHtml.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">")
            .append("<HTML>")
			.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=GBK\">")
            .append("  <HEAD><TITLE>2cusp图像显示</TITLE></HEAD>")
            .append("  <BODY ").append((htmlScroll.equalsIgnoreCase("no")?"scroll=\"no\"":"")).append(" topmargin=0  leftmargin=0>")
            .append("<img src=\"DownloadFileServlet?")
            .append("type=noimg\"")
            .append(" onload=\"javascript:resizeimg(this")
            .append((!blnWidth && !blnHeight)?",":")")
            .append((!blnWidth && !blnHeight)?(width + ","):"")
            .append((!blnWidth && !blnHeight)?(height + ")"):"")
            .append("\" />")
            .append(getImageJs())
            .append("</BODY>")
            .append("</HTML>");
            out.println(sbHtml.toString());
            out.flush();
            out.close();
        }
        // The placeholder is served with the same headers as a real image.
        if (type.equalsIgnoreCase("noimg") ) {
        	response.setContentType("image/jpeg");
            //设置页面不缓存 
            response.addHeader("pragma", "NO-cache"); 
            response.addHeader("Cache-Control", "no-cache"); 
            response.addDateHeader("Expries", 0); 
            //先找附件服务器,如果没有再到本地工程中找
            InputStream fis = null;
            // The file configured in FileServerService.sfaileimage, after FileUtil.pathChange, is
            // looked up under the application root first.
            File fileTmp=new File(FrameworkConstant.APP_CONTEXT_PATH+System.getProperty("file.separator") + FileUtil.pathChange(FileServerService.sfaileimage));
            if(fileTmp.exists()){
            	fis = new FileInputStream(fileTmp);
            }else{
            	// If that file does not exist, a copy bundled on the classpath is used instead.
            	fis = DownloadUtils.class.getClassLoader().getResourceAsStream("com/cusp/framework/fileserver/faileimage.jpg");
	        }
			OutputStream os = response.getOutputStream();
			StreamUtils.copy(fis, os, 4096);
			os.close();
			
			if (fis!=null) {
			    fis.close();
			}
        }
    }

    /**
     * 对写入html的文本做转义
     */
    private static String escapeHtml(String s) {
        // null is returned as null. "&" is replaced first so the entities added by the later
        // replacements are not escaped again: a"b<c becomes a&quot;b&lt;c.
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Builds the resizeimg script, which fits an image into iwidth by iheight and keeps its
     * proportions. The wider-ratio case limits width and the other limits height. Example: a
     * 400x200 image in a 170x168 box has ratio 2 ≥ 1.01, so it becomes 170 wide and 200*170/400 =
     * 85 high. An image smaller than the box keeps its natural size.
     */
    private static StringBuffer getImageJs(){
        StringBuffer sb=new StringBuffer();
        sb.append("<script language=\"JavaScript\" type=\"text/javascript\">\r\n");
        sb.append("//图片按比例缩放,可输入参数设定初始大小\r\n");
        sb.append("function resizeimg(ImgD,iwidth,iheight) {\r\n");
        sb.append("     var image=new Image();\r\n");
        sb.append("     image.src=ImgD.src;\r\n");
        sb.append("     if(image.width>0 && image.height>0){\r\n");
        // When called without a box, iwidth/iheight is NaN, so this and the height comparison
        // below are false, and the image keeps its natural size.
        sb.append("        if(image.width/image.height>= iwidth/iheight){\r\n");
        sb.append("           if(image.width>iwidth){\r\n");
        sb.append("               ImgD.width=iwidth;\r\n");
        sb.append("               ImgD.height=(image.height*iwidth)/image.width;\r\n");
        sb.append("           }else{\r\n");
        sb.append("                  ImgD.width=image.width;\r\n");
        sb.append("                  ImgD.height=image.height;\r\n");
        sb.append("                }\r\n");
        sb.append("               ImgD.alt=image.width+\"×\"+image.height;\r\n");
        sb.append("        }\r\n");
        sb.append("        else{\r\n");
        sb.append("                if(image.height>iheight){\r\n");
        sb.append("                       ImgD.height=iheight;\r\n");
        sb.append("                       ImgD.width=(image.width*iheight)/image.height;\r\n");
        sb.append("                }else{\r\n");
        sb.append("                        ImgD.width=image.width;\r\n");
        sb.append("                        ImgD.height=image.height;\r\n");
        sb.append("                     }\r\n");
        sb.append("                ImgD.alt=image.width+\"×\"+image.height;\r\n");
        sb.append("            }\r\n");
        sb.append("\u3000\u3000\u3000\u3000\u3000ImgD.style.cursor= \"pointer\"; //改变鼠标指针\r\n");
        sb.append("\u3000\u3000\u3000\u3000\u3000ImgD.onclick = function() { /*window.open(this.src);*/} //点击打开大图片\r\n");
        sb.append("\u3000\u3000\u3000\u3000if (navigator.userAgent.toLowerCase().indexOf(\"ie\") > -1) { //判断浏览器，如果是IE\r\n");
        sb.append("\u3000\u3000\u3000\u3000\u3000\u3000ImgD.title = \"请使用鼠标滚轮缩放图片\";\r\n");
        sb.append("\u3000\u3000\u3000\u3000\u3000\u3000ImgD.onmousewheel = function img_zoom() //滚轮缩放\r\n");
        sb.append("\u3000\u3000\u3000\u3000\u3000 {\r\n");
        sb.append("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000var zoom = parseInt(this.style.zoom, 10) || 100;\r\n");
        // A standard wheel notch of 120 changes zoom by 10 percentage points. The zoom is applied
        // only while it stays above 0.
        sb.append("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000zoom += event.wheelDelta / 12;\r\n");
        sb.append("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000if (zoom> 0)\u3000this.style.zoom = zoom + \"%\";\r\n");
        sb.append("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000return false;\r\n");
        sb.append("\u3000\u3000\u3000\u3000\u3000 }\r\n");
        sb.append("\u3000\u3000\u3000  } else { //如果不是IE\r\n");
        sb.append("\u3000\u3000\u3000\u3000\u3000\u3000\u3000     ImgD.title = \"点击图片可在新窗口打开\";\r\n");
        sb.append("\u3000\u3000\u3000\u3000\u3000\u3000   }\r\n");
        sb.append("    }\r\n");
        
        sb.append("}\r\n");
        sb.append("</script>\r\n");
        
        return sb;
    }
	private static Logger logger = LogManager.getLogger(DownloadUtils.class.getName());
}
