/*
 * Answers lookups by field name over an already parsed multipart request, using one list of plain
 * form fields and one list of uploaded files. Each lookup searches the form fields before the
 * files and records in returnType what it found: 0 for nothing, 1 for a string, 2 for a file.
 * Callers read it after a get or gets through getReturnType or getString. File matches are checked
 * against a size limit, and going over it raises a FramewokException carrying the caller's error
 * code.
 */
package cn.ralmemex.framework.fileserver;

import cn.ralmemex.framework.exception.FramewokException;
import cn.ralmemex.framework.service.MessageService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 文件上传解析类.
 */
public class UpdateFileParse {
	/*表单参数列表(FormParam)*/
    private ArrayList alParams ;
    /*上传文件列表(UploadFilePO)*/
    private ArrayList alFileItems ;

    /** 最近一次取值的类型: 未找到(0),字符串(1),文件(2) */
	private int returnType =0;



	/**
	 * 以表单参数列表和上传文件列表构造
	 * <p></p>
	 * @param alParams
	 * @param alFileItems
	 */
	public UpdateFileParse(ArrayList alParams,ArrayList alFileItems)
	{
	    // The lists are kept as given. Their elements must be FormParam and UploadFilePO, or the
	    // casts in the lookups throw ClassCastException.
	    this.alParams=alParams;
	    this.alFileItems=alFileItems;
	}	
	
	//**********************根据参数名返回数组值
	/**
	 * 是一个数组，根据key得到一个数组
	 * <br>因为可能传的是一个同名的文件数组,所以返回的是一个ARRAYLIST
	 * <br>但ARRAYLIST中的OBJECT的元素类型可能是String 
	 * 或者是UploadFilePO类型,取决于你所请求的对象,
	 * 表单参数为String类型
	 * 文件为UploadFilePO类型
	 * <p></p>
	 * @param paraName 请求字符串的key
	 * @throws Exception 
	 * 
	 */
	public ArrayList gets(String paraName, String sMaxSize, long maxSize, String errorCode) throws Exception
	{
	    // Gathers every match, form values first and then files. The final type is 2 if any file
	    // matched, 1 if only form fields matched, and 0 otherwise.
	    ArrayList alValue=new ArrayList();
	    int type=0;
	    for(Iterator iterator =  alParams. iterator();  iterator.  hasNext();)
	   {
	        Object o=iterator. next();
	        FormParam fp=(FormParam)o;
	        if(fp.getKey().equals(paraName)){
	            alValue.add(fp.getValue());
	            type=1;
	        }
	   }
	    for(Iterator iterator =  alFileItems. iterator();  iterator.  hasNext();)
	   {
	        Object o=iterator. next();
	        UploadFilePO ufo=(UploadFilePO)o;
	        if(ufo.getFieldName().equals(paraName)){
	            alValue.add(ufo);
	            type=2;
	        	// Every matching file is checked against maxSize, in the unit getFileSize uses.
	        	// sMaxSize is only the text shown in the message. If this throws, returnType keeps
	        	// its previous value.
	        	if(ufo.getFileSize() > maxSize) {
	        		throw new FramewokException(errorCode, MessageFormat.format(MessageService.getMessage("FRAMEWORK-ERROR-00018"),sMaxSize));
	        	}
	        }
	   }
	    this.returnType=type;
		
		return alValue;
		
	}
	
	//**********************根据参数名返回单个值
	
	/**
	 * 根据参数名返回单个值
	 * <p></p>
	 * @param paraName
	 * @throws Exception 
	 * 
	 */
	public Object get(String paraName, String sMaxSize, long maxSize, String errorCode) throws Exception
	{
	    Object objR=null;
	    int type=0;
	    for(Iterator iterator =  alParams. iterator();  iterator.  hasNext();)
	   {
	        Object o=iterator. next();
	        FormParam fp=(FormParam)o;
	        // The first match wins, and form fields are searched first, so a field and a file with
	        // the same name return the field's string.
	        if(fp.getKey().equals(paraName)){
	            objR=fp.getValue();
	            type=1;
	            this.returnType=type;
	    		return objR;
	        }
	   }
	    for(Iterator iterator =  alFileItems. iterator();  iterator.  hasNext();)
	   {
	        Object o=iterator. next();
	        UploadFilePO ufo=(UploadFilePO)o;
	        if(ufo.getFieldName().equals(paraName)){
	            objR=ufo;
	            type=2;
	            // returnType is set before the size check, so it reads 2 even when the check
	            // throws.
	            this.returnType=type;
	        	if(ufo.getFileSize() > maxSize) {
	        		throw new FramewokException(errorCode, MessageFormat.format(MessageService.getMessage("FRAMEWORK-ERROR-00018"),sMaxSize));
	        	}
	    		return objR;
	        }
	   }
	    // No match returns null with returnType 0.
	    this.returnType=type;
		return objR;
		
	}

	/**
	 * 获取字符串
	 * <p></p>
	 * @param paraName
	 * @return
	 * @throws Exception 
	 */
	public String getString(String paraName) throws Exception
	{
		// A limit of Long.MAX_VALUE means the size check never throws, so this call only reads the
		// value.
		Object obj=this.get(paraName,"",Long.MAX_VALUE,"");
		switch(returnType){
			case 0:
				return null;
			case 1:
				return obj.toString();
			// A name that matches only a file returns null here, not the file.
			case 2:
				return null;
			default:
				return null;
		}
	}
	/**
	 * 得到ReturnType
	 * <p></p>
	 * @return
	 */
	public int getReturnType() {
		return returnType;
	}
	/**
	 * 设置ReturnType
	 * <p></p>
	 * @param returnType
	 */
	public void setReturnType(int returnType) {
		// The next get or gets overwrites this value, and get always resets it.
		this.returnType = returnType;
	}
}
