/*
 * Builds the framework's startup registries from XML named by the servlet init parameter
 * configFile. init resolves and parses that main file, then parses each file referenced by an
 * ActionRef element. Every Action in those files becomes an ActionBean stored in
 * FrameworkConstant.hmAction, and its step classes are loaded as it goes. After the actions, init
 * creates and initialises services, registers channel session data in FrameworkConstant.hmSession,
 * and installs ACL policies in AccessControlManage or switches off a channel's ACL flag. Failures
 * inside a single action, service, channel or ACL section are logged and do not stop init.
 */
package cn.ralmemex.framework.core;

import cn.ralmemex.framework.acl.ACLPolicy;
import cn.ralmemex.framework.acl.AccessControlManage;
import cn.ralmemex.framework.actions.ActionBean;
import cn.ralmemex.framework.actions.ActionContextDataBean;
import cn.ralmemex.framework.actions.ActionDestinationBean;
import cn.ralmemex.framework.actions.ActionStepBean;
import cn.ralmemex.framework.utils.ReflectHelper;
import cn.ralmemex.framework.utils.TestUtils;
import cn.ralmemex.framework.utils.XMLUtil;
import cn.ralmemex.framework.validator.validators.RulesPO;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * 系统框架初始化
 * <br>动作加载,类完全限定名加载,服务加载,通道加载,ACL加载
 */



public class FrameworkInit { 

	private static Logger logger= LogManager.getLogger(FrameworkInit.class.getName());

	public FrameworkInit() {
		super();
	}

	/**
	 根据 web.xml 中 configFile 参数指定的主配置文件进行初始化
	 */

	public static void init(ServletConfig config) throws Exception {
		Document doc=null;
		NodeList actionRefList=null;
		
		Node nTmp=null;
		Element eTmp=null;
		Document docTmp=null;

		// A missing or blank configFile, and a main or action file that cannot be read, are thrown
		// to the caller; failures inside one action, service, channel or ACL entry are logged.
		String sConfigFile=config.getInitParameter("configFile");
		if (sConfigFile==null||sConfigFile.trim().length()<=0){
			throw new Exception("web.xml 配置不正确"); 
		}
		
		try{
 
		// getRealPath maps the webapp-relative configFile onto a filesystem path; each ActionRef
		// fileName and each ConfFile service parameter is mapped the same way.
		String sConfigFilePath=config.getServletContext().getRealPath(sConfigFile);

			doc = XMLUtil.xmlFile2Documnet(sConfigFilePath);
			
			//动作主文件中的引用
			actionRefList=  XMLUtil.selectNodes(doc, "//ActionRef");
			
			// Action files are processed in document order; because exceptions here are rethrown,
			// a referenced file that throws while loading stops init before services, channels and
			// ACL are read.
			for (int i=0;i<actionRefList.getLength();i++){
				
				nTmp=actionRefList.item(i);
				eTmp=(Element)nTmp;
				//获取动作实现文件xml
				docTmp=XMLUtil.xmlFile2Documnet(config.getServletContext().getRealPath(eTmp.getAttribute("fileName")));
				
				//加载动作文件detailXml
				loadDetailXml(docTmp);
			}
			
			//LOAD 服务
			loadService(doc ,config );
			//LOAD 通道
		 	loadChannel(doc  ,config   );
			//LOAD ACL访问控制列表
			loadACL(doc  ,config   );

		}catch(Exception e){
			// Logs with the stack trace and rethrows, so the caller of init also sees the failure.
			logger .error(e .getMessage(), e); 
			throw e;
		}  

	}

	/**detailXml 描述
	 * 
	
	<ActionRef fileName="/WEB-INF/boho/action/actions-sys.xml"></ActionRef>
	 */
	private static void loadDetailXml(Document doc)throws Exception{
		NodeList nList=null;
		Element eTmp=null;
		//动作
		nList= XMLUtil.selectNodes(doc,"//Action");	 
		// "//Action" matches every element named exactly Action at any depth, so ActionStep and
		// ActionDestination are not picked up; initActionXml and loadClass each catch their own
		// errors, so one broken Action does not stop the rest.
		for (int i=0;i<nList.getLength();i++){
			eTmp=(Element)nList.item(i);
			logger .debug( eTmp.getAttribute("id"));//获取id
			
			//初始化action
			initActionXml(eTmp);
			//Load存在的class
			loadClass( eTmp);
		}
	}


	/**
	<Action id="sys.header" validate="true" maxsize="1mb" >
	 	  <Data name=""  type="str"   output="true" rules="" a=""></Data>

	  	 <ActionStep id="" classname="" on1Do=""  ></ActionStep>
	 	
	
	 	<ActionDestination method="" return_code="">return page or redirect</ActionDestination>
	</Action>
	 * @param eTmp
	 */
	private static void initActionXml(Element eTmp) {
		// The bean is put into hmAction only after every part has been read, so an exception
		// anywhere here leaves that action unregistered and is only logged with its id.
		try {
			ActionBean ab=new ActionBean();
			ab.setActionid(eTmp.getAttribute("id"));

			//IS VALIDATOR
			String sValidate=eTmp.getAttribute("validate");
			// DOM getAttribute returns an empty string for an absent attribute, so validate is
			// true only for "true" in any letter case.
			ab.setValidate(   (sValidate!=null&&sValidate.equalsIgnoreCase("true"))?true:false);

			long lSize;
			//获取maxsize
			String tMaxesize = eTmp.getAttribute("maxsize").trim().toLowerCase(); 
			// With no maxsize attribute the size string becomes "" and setMaxSize is not called,
			// leaving the ActionBean's own value.
			if (tMaxesize != null && tMaxesize.length() > 0) {
				ab.setSMaxSize(tMaxesize);

				// The last two characters are the unit and the rest the number: "1mb" gives 1 ×
				// 1024 × 1024 = 1048576 bytes, "500kb" gives 512000, and the lower-casing above
				// makes "1MB" act like "1mb".
				String tmp = tMaxesize.substring(tMaxesize.length() - 2);
				String sSize = tMaxesize.substring(0, tMaxesize.length() - 2);
				lSize = 1024 * 100; 
				try {
					lSize = Long.parseLong(sSize);
					if (tmp.equalsIgnoreCase("kb"))
						lSize = lSize * 1024;
					else if (tmp.equalsIgnoreCase("mb"))
						lSize = lSize * 1024 * 1024;

					ab.setMaxSize(lSize); 
				} catch (Exception e) {
					ab.setSMaxSize("100kb");
					ab.setMaxSize(1024 * 100);
				}
			}
			else
				ab.setSMaxSize("");	

			Element eT=null;
			NodeList nList=null;
			//添加说明文即输入格式
			if (FrameworkConstant.IS_NEED_ACTION_XML_DESCRIPTION){
				//Description
				nList=eTmp.getElementsByTagName("Description");
				// getElementsByTagName searches all descendants, and each Description overwrites
				// the previous one, so only the last is kept.
				for (int i=0;i<nList.getLength();i++){ 
					eT=(Element)nList.item(i);
					ab.setDescription(eT.getTextContent());//取文本值
				}
			}
			
			
			//ActionContextData
			nList=eTmp.getElementsByTagName("Data");
			ActionContextDataBean acdb=null; 
			
			for (int i=0;i<nList.getLength();i++){
				eT=(Element)nList.item(i); 
				acdb=new ActionContextDataBean();
				//获取Data后一个兄弟节点
				//如果是Comment，则追加Data下的说明文字
				//Comment(Data注释)与Data应紧密排列
				if (FrameworkConstant.IS_NEED_ACTION_XML_DESCRIPTION){
					// The comment must be the very next sibling node; a line break or whitespace
					// between the Data element and the comment is a text node and makes this check
					// fail.
					Node nodeNext=eT.getNextSibling();
					if (nodeNext!=null&&nodeNext instanceof Comment){
						Comment comment=(org.w3c.dom.Comment)nodeNext;
						String strComment=comment.getTextContent();
						acdb.setComment(strComment);
					} 
				}
				
				acdb.setName(     eT.getAttribute("name"));
				acdb.setType(     eT.getAttribute("type"));


				// Unlike validate, output is compared case-sensitively, so only the exact
				// lowercase "true" marks the parameter as output.
				acdb.setOutput(eT.getAttribute("output")!=null&&eT.getAttribute("output").equals("true"));

				String rules=eT.getAttribute("rules");
				String aValue=eT.getAttribute("a");
				// Rules are comma-separated and each item goes through parseRule:
				// "required,min[22]" yields two RulesPO entries, the second with parameter "22".
				// Parameters inside brackets are separated by colons, so a parameter cannot
				// contain a comma.
				if (rules!=null&&!rules.trim().equals("")){
					ArrayList<RulesPO> alist=new ArrayList<RulesPO>();

					String[] ruleItems=rules.split(",");
					for(String sTmp:ruleItems){
						RulesPO rpo=parseRule( sTmp);
						if (rpo!=null){
							alist.add(rpo);
						}
					}

					acdb.setRules( alist);
				}  
				acdb.setA(aValue==null?"":aValue);
				ab.getActionContextData().add(acdb); 
			}

			//ActionStep

			nList=eTmp.getElementsByTagName("ActionStep");

			ActionStepBean  atb=null;
			// Steps are added in the document order of the ActionStep elements, with attribute
			// values copied unchecked and absent ones stored as "".
			for (int i=0;i<nList.getLength();i++){
				eT=(Element)nList.item(i);

				atb=new ActionStepBean();
				atb.setId(     eT.getAttribute("id"));
				atb.setClassname(     eT.getAttribute("classname")); 
				atb.setOn1Do(eT.getAttribute("on1Do"));
				atb.setOnOtherDo(eT.getAttribute("onOtherDo"));//其他动作
				ab.getActionSteps().add(atb);
			}

			//ActionDestination

			nList=eTmp.getElementsByTagName("ActionDestination");


			ActionDestinationBean adb=null;
			for (int i=0;i<nList.getLength();i++){
				eT=(Element)nList.item(i);


				adb=new ActionDestinationBean();

				adb.setMethod(     eT.getAttribute("method"));
				adb.setReturn_code(     eT.getAttribute("return_code")); //交易返回码 
				// getTextContent returns the concatenated text of all descendant nodes, without
				// their element tags.
				adb.setValues(eT.getTextContent());//获取文本取值 含xhtml

				ab.getActionDestination().add(adb);
			}


			//hashmap
			FrameworkConstant.hmAction.put(ab.getActionid(),ab); 
		}
		catch (Exception e){
			logger .error("Action：" +"【"+eTmp.getAttribute("id")+"】"+ "初始化配置错误",e );
		}

	}
	
	
	/**解析单条校验规则,形如 name 或 name[p1:p2:...]*/
	private static RulesPO parseRule(String rule){
		// Splits on "[": "intRange[5:20:8]" gives name "intRange" and parameters "5", "20", "8";
		// "email" gives name "email" with an empty parameter list. Rule names are not trimmed, and
		// since split never returns null a RulesPO is always returned.
		RulesPO rulesPo=null;
		String[] strs= rule.split("\\[");//[ 需转义
		//attachmentRange[FE0001]
		//intRange[1:2:00077865]
		if (strs!=null){
			rulesPo=new RulesPO();
			ArrayList<String> ruleParams=new ArrayList<String>(); 
			rulesPo.setRuleParams(ruleParams);

			if (strs.length==1){
				rulesPo.setRuleName( strs[0]);
			}
			else if (strs.length==2&&strs[1].indexOf("]")!=-1){
				rulesPo.setRuleName( strs[0]);

				// "min[]" leaves just "]", shorter than two characters, so no parameters are
				// added; any text after the first "]" is ignored.
				if (strs[1]!=null&&strs[1].length()>=2){
					String strTmp=strs[1].substring(0, strs[1].indexOf("]"));
					if (strTmp!=null&&!strTmp.equals("")){
						//[1:2:122] 可能多参
						String[] strsTmp= strTmp.split(":") ;
						for(String part:strsTmp){
							ruleParams.add( part);
						}
					}
				}
			}
			else{
				// More than one "[", or a "[" with no "]", returns a RulesPO with an empty
				// parameter list and no rule name set.
				return rulesPo;
			}
		} 
		return rulesPo;
	}
	

	/**
	 * 加载动作实现类
	 * @param eTmp
	 */
	private static void loadClass(Element eTmp) {
		// Resolves each ActionStep classname through ReflectHelper.classForName so missing step
		// classes are reported at startup; the loaded classes are not kept, and the first failure
		// skips the action's remaining steps.
		NodeList nList=null;
		Element eActionStep=null;
		try{
				nList=eTmp.getElementsByTagName("ActionStep");
	 
				if (nList!=null&&nList.getLength()>0){
					for (int i=0;i<nList.getLength();i++){ 
					eActionStep=(Element)nList.item(i); 
					logger .debug(eActionStep.getAttribute("id")+"  "+eActionStep.getAttribute("classname"));  
					ReflectHelper.classForName(eActionStep.getAttribute("classname"));  
					}
				}
		}
		catch (Exception e){
			logger .error("Action：" +"【"+eTmp.getAttribute("id")+"】"+ "加载错误",e );
		}
		
	}	

	
/**
 * 加载channel
 * 
	<Channel id="web" classname=""  >
		<SessionContext> 
			<Data name="session_id" type="str"> 
		</SessionContext>
	</Channel>
 */
	private static void loadChannel(Document doc ,ServletConfig config  ){

		NodeList channelList=null;	
		NodeList dataList=null;
		Node nTmp=null;
		Element eTmp=null,eTmp2=null;
		String name=null,type=null,id=null;
		
		try {		 
			
			channelList= XMLUtil.selectNodes(doc, "//Channel"); 
			for (int i=0;i<channelList.getLength();i++){
			
				nTmp=channelList.item(i);
				eTmp=(Element)nTmp;
				id=eTmp.getAttribute("id");
			 		
				// This XPath is evaluated against the whole document, not the current Channel, so
				// every Data under any Channel's SessionContext is registered on each pass, keyed
				// only by name; a later Data with the same name replaces an earlier one.
				dataList= XMLUtil.selectNodes(doc, "//Channel/SessionContext/Data"); 
				for (int j=0;j<dataList.getLength();j++){
					nTmp=dataList.item(j) ;
					eTmp=(Element)nTmp; 
					
					name=eTmp.getAttribute("name");
					type=eTmp.getAttribute("type");
				
					ActionContextDataBean acdb=new ActionContextDataBean();
					acdb.setName(name);
					acdb.setType(type);
					
					FrameworkConstant.hmSession.put(name, acdb);
				}
		}
		}
		catch(Exception e){
			logger.error("初始化channel失败",e);
		}
	}
	
	 
	/**
	 * 加载service 服务
	<Service id="" classname="" desc="" > 
		<Param name=""  value="" desc=""></Param> 
	</Service>

	 */
	private static void loadService(Document doc ,ServletConfig config  ){

		NodeList serviceList=null;	
		NodeList paramList=null;		
		Node nTmp=null;
		Element eTmp=null,paramElement=null;
		
		try {		 
			
			serviceList= XMLUtil.selectNodes(doc, "//Service");

			String classname=null;	
			Class cls=null;
			Object obj=null;
			Method method=null;
			
			HashMap<String,String> hm=null;
			String sTemp=null;
			
			// Each Service gets a fresh map of its Param name/value pairs, where a ConfFile value
			// (name matched ignoring case) is turned into a real path and a repeated name keeps
			// the last value.
			for (int i=0;i<serviceList.getLength();i++){
				nTmp=serviceList.item(i);
				eTmp=(Element)nTmp;
				
				paramList= eTmp.getElementsByTagName("Param"); 
				hm=new HashMap<String,String>();
				for (int j=0;j<paramList.getLength();j++){
					paramElement=(Element)paramList.item(j);
					sTemp=paramElement.getAttribute("name");
					//文件path处理
					if (sTemp.equalsIgnoreCase("ConfFile")){
						String sValue=paramElement.getAttribute("value");
						sValue=config.getServletContext().getRealPath(sValue);
						hm.put( sTemp,sValue);
					}
					else
						hm.put( sTemp,paramElement.getAttribute("value"));
				}

				classname=eTmp.getAttribute("classname");

				//反射类
				cls = ReflectHelper.classForName(classname);
				obj = cls.newInstance();
				  
					// getMethod needs a public initialize whose parameter type is exactly HashMap;
					// the class is created through its no-argument constructor, and because one
					// try wraps the loop, a failing service stops the services after it.
					method = cls.getMethod("initialize",new Class[]{HashMap.class});
					method.invoke(obj, new Object[] {hm});  
			}
		}
		catch(Exception e){
			logger.error("加载服务类失败",e);
		}
	}
	
	/**	ACL 	Access Control List		访问控制列表。 
	
	<AccessControlPolicy classname="cn.ralmemex.framework.acl.policys.AccessControlPolicyImpl" type="mobile"  > 
	</AccessControlPolicy>

	 classname 为 false 时该通道无须验证权限
	 */
	private static void loadACL(Document doc ,ServletConfig config  ){

		NodeList aclList=null;	 
		Node nTmp=null;
		Element eTmp=null;
		
		// One try wraps the whole loop, so a policy that fails to load or initialise stops the
		// policies after it.
		try {		 
			
			aclList= XMLUtil.selectNodes(doc, "//AccessControlPolicy");

			String classname=null,type=null;	
			Class cls=null;
			Object obj=null;
			Method method=null;
			
			//初始化参数
			HashMap<String,String> hm=new HashMap<String,String>(); 
			
			//取每一AccessControlPolicy节点
			for (int i=0;i<aclList.getLength();i++){
				nTmp=aclList.item(i);
				eTmp=(Element)nTmp;
				
				//取属性classname type
				classname=eTmp.getAttribute("classname");
				// A classname of "false" only clears the matching channel flag; with an unknown
				// type it changes nothing.
				type=eTmp.getAttribute("type"); 
				
				//是否需要验证
				if (classname.equals("false")){
					if ("mobile".equalsIgnoreCase(type)){
						FrameworkConstant.CHANNEL_MOBILE_IS_NEED_ACL=false;//不需要验证
						logger.debug("mobile channel无须验证权限信息!" );
					}else if ("json".equalsIgnoreCase(type)){
						FrameworkConstant.CHANNEL_JSON_IS_NEED_ACL=false;//不需要验证
						logger.debug("json channel无须验证权限信息!" );
					}else if ("http".equalsIgnoreCase(type)){
						FrameworkConstant.CHANNEL_HTTP_IS_NEED_ACL=false;//不需要验证
						logger.debug("http channel无须验证权限信息!" );
					}
					else if ("xml".equalsIgnoreCase(type)){
						FrameworkConstant.CHANNEL_XML_IS_NEED_ACL=false;//不需要验证
						logger.debug("xml channel无须验证权限信息!" );
					}else if ("wap".equalsIgnoreCase(type)){
						FrameworkConstant.CHANNEL_WAP_IS_NEED_ACL=false;//不需要验证
						logger.debug("wap channel无须验证权限信息!" );
					}
				}else{
					
				//反射ACL	
					cls = ReflectHelper.classForName(classname);
					obj = cls.newInstance();
					  
					// Every policy's init receives the same map, which this method never fills, so
					// it is empty; the instance must also implement ACLPolicy or the cast below
					// fails.
					method = cls.getMethod("init",new Class[]{Map.class});
					method.invoke(obj, new Object[] {hm}); 
				
					ACLPolicy aclpolicy=(ACLPolicy)obj;

					
					// An unrecognised type leaves the code at 0, so the policy is registered under
					// a key that none of the CHANNEL constants use.
					Integer channelType=0;
		
					if ("mobile".equalsIgnoreCase(type)){
						channelType=FrameworkConstant.CHANNEL_MOBILE;
					}
					else if ("json".equalsIgnoreCase(type)){
						channelType=FrameworkConstant.CHANNEL_JSON;
					}
					else if ("http".equalsIgnoreCase(type)){
						channelType=FrameworkConstant.CHANNEL_HTTP;
					}
					else if ("xml".equalsIgnoreCase(type)){
						channelType=FrameworkConstant.CHANNEL_XML;
					}
					else if ("wap".equalsIgnoreCase(type)){
						channelType=FrameworkConstant.CHANNEL_WAP;
				}
					AccessControlManage.getInstance().setPolicy( channelType,aclpolicy); 
			}
			}
		}
		catch(Exception e){
			logger.error("加载ACL失败",e);
		}
	}
	
	/**
	 * Runs parseRule over a sample rule string and prints the resulting RulesPO list, a quick
	 * check of the rule syntax handled above.
	 */
	public static void main(String[] args) throws Exception{
		ArrayList<RulesPO> alist=new ArrayList<RulesPO>();
		String rules="required,intRange[5:20:8],min[22],email,url,int,max[233]";
		String[] ruleItems=rules.split(",");
		for(String sTmp:ruleItems){
			RulesPO rpo=parseRule( sTmp);
			if (rpo!=null){
				alist.add(rpo);
			}
		}
		
		//print
		TestUtils.printCollection(alist);
	}
}
