/*
 * Holds framework-wide constants together with mutable static state shared across the framework.
 * FrameworkInit fills hmAction with ActionBean entries keyed by action id and hmSession with
 * channel session data beans keyed by name. It also clears a per-channel ACL flag when a policy is
 * configured as "false". The channel codes are the keys under which ACL policies are registered.
 */
package cn.ralmemex.framework.core;

import java.util.HashMap;
import java.util.HashSet;

/**框架常量
 * 
 */
public class FrameworkConstant {

  public static final String USER="user";   
  public static final String LOGIN ="LOGIN";
  public static final String STATION_NO ="STATION_NO";
  public static final String SESSION_ID="session_id";
  
  public static final String VERSION="1.0";
  
  
  /**项目发布包时，节点应用的相对路径*/
  public static  String  APP_CONTEXT_PATH=null;
 
  
  /**
   * Maps action id to ActionBean; an Action appearing again with the same id replaces the earlier
   * one.
   */
  public static  HashMap  hmAction=new HashMap();
  public static  HashMap  hmActionParam=new HashMap();
  public static  HashMap  hmSession=new HashMap();

  
  /**
   * FrameworkInit.loadACL only sets the channel flags to false, and only for a policy whose
   * classname is "false"; otherwise they keep these starting values.
   */
  public static boolean IS_NEED_ACL = true;
  public static boolean CHANNEL_MOBILE_IS_NEED_ACL = true;
  public static boolean CHANNEL_JSON_IS_NEED_ACL = true;
  public static boolean CHANNEL_XML_IS_NEED_ACL = true;
  public static boolean CHANNEL_HTTP_IS_NEED_ACL = true;
  public static boolean CHANNEL_WAP_IS_NEED_ACL = true;
  /**
   * Codes 1 to 5 are passed to AccessControlManage.setPolicy by loadACL; a policy with an
   * unrecognised type is registered under 0, which matches none of them.
   */
  public static final int CHANNEL_MOBILE = 1;
  public static final int CHANNEL_JSON = 2;
  public static final int CHANNEL_XML = 3;
  public static final int CHANNEL_HTTP = 4;
  public static final int CHANNEL_WAP = 5;
  
  public static final String FRAMEWORK_EHCACHE="frameworkCache";

  //不带用户动作标识
  public static  HashMap  hmAnonymous=new HashMap();
  public static  HashMap  hmAnonymousSession=new HashMap();
  public static  HashSet  hashSetAnonymous=new HashSet();
  public static  HashSet  hashSetAnonymousSession=new HashSet();
  
  //是否生成session
  public static boolean isBuilderSession=false;

  /**
   * Session 占有状态
   * */
  public static HashMap<String,String> hmSessionId=new HashMap<String,String>(50);
  static public final String SessionId_NOT_INIT="0";//session 未占有
  static public final String SessionId_HAS_INIT="1";//session 已占有
  
  
  /**最大CPU数*/
  public static int MAX_CPU=1;
 
  
  //事务模块

  public static int TRANSACTION_TYPE=0;//数据库事务处理方式 0:数据库链接池 1:jdbc 2:hibernate 3:应用服务器
  public static final int TRANSACTION_TYPE_JDBC=1;
  public static final int TRANSACTION_TYPE_HIBERNATE=2;
  public static final int TRANSACTION_TYPE_SERVER=3;
  
  /**
   * 1000 × 60 × 30 = 1,800,000 milliseconds, with the l suffixes making the product a long.
   */
  public static long MOBILE_SESSION_MAX_INACTIVE_INTERVAL=1000l*60l*30l;//Mobile，Json终端 sessionId 保持30分钟
  public static boolean IS_NEED_ACTION_XML_DESCRIPTION=false;//Action XML描述
  public static boolean IS_VALIDATOR=true;//Action 数据校验
  
  public static String DES_KEY="changeme";//des算法 key
}
