/*
 * Merges three sub-contexts (request, channel and session) behind one DataContext. Reads, writes
 * and scope checks probe them in the fixed order request, channel, session and act on the first
 * one that holds the name. A context left null by its setter is skipped. Output collection gathers
 * from all three. The action-name methods need a request context.
 */
package cn.ralmemex.framework.context;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 此类包含三个context：request，channel，session从它们中获取数据。 用于操作request，session，channel中的数据，
 * 根据key的值来从不同的context中获取数据。
 * 
 */
public class ComboDataContext extends SubDataContext
{

	/**
	 * Each of the three stays null until its setter runs. Every method except the action-name pair
	 * checks for null before use.
	 */
	private SessionDataContext sessionDataContext = null;
	private ChannelDataContext channelDataContext = null;
	private RequestDataContext requestDataContext = null;
	
	public DataContext getChannelDataContext()
	{
		return channelDataContext;
	}
	
	/**
	 * @param channelDataContext
	 *            The channelDataContext to set.
	 */
	public void setChannelDataContext(ChannelDataContext channelDataContext)
	{
		this.channelDataContext = channelDataContext;
	}
	
	public DataContext getSessionDataContext()
	{
		return sessionDataContext;
	}
	
	/**
	 * @param sessionDataContext
	 *            The sessionDataContext to set.
	 */
	public void setSessionDataContext(SessionDataContext sessionDataContext)
	{
		this.sessionDataContext = sessionDataContext;
	}
	
	public DataContext getRequestDataContext()
	{
		return requestDataContext;
	}
	
	/**
	 * @param requestDataContext
	 *            The requestDataContext to set.
	 */
	public void setRequestDataContext(RequestDataContext requestDataContext)
	{
		this.requestDataContext = requestDataContext;
	}
	
	/**
	 * 按request、channel、session的顺序，给第一个包含该参数的context赋值
	 * 
	 * @param paraName
	 * @param defaultValue
	 */
	public void setValue(String paraName, Object defaultValue)
	{
		
		// A name that no context holds is ignored and nothing is created, so a name must already
		// be in scope somewhere before it can be set.
		if (requestDataContext != null && requestDataContext.isInScope(paraName))
		{
			requestDataContext.setValue(paraName, defaultValue);
		}
		else if (channelDataContext != null && channelDataContext.isInScope(paraName))
		{
			channelDataContext.setValue(paraName, defaultValue);
		}
		else if (sessionDataContext != null && sessionDataContext.isInScope(paraName))
		{
			sessionDataContext.setValue(paraName, defaultValue);
		}
	}
	
	public Object getValue(String paraName)
	{
		// 按request、channel、session的顺序取出属性的值
		Object obj = null;
		// For example, if both request and session hold "userId", the request value is returned
		// and the session copy is never read.
		if (requestDataContext != null && requestDataContext.isInScope(paraName))
		{
			obj = requestDataContext.getValue(paraName);
		}
		else if (channelDataContext != null && channelDataContext.isInScope(paraName))
		{
			obj = channelDataContext.getValue(paraName);
		}
		else if (sessionDataContext != null && sessionDataContext.isInScope(paraName))
		{
			obj = sessionDataContext.getValue(paraName);
		}
		return obj;
	}
	
	/***
	 * 测试参数名称是否在context中
	 * 
	 * @param paraName
	 *            参数名称
	 * @return 如果在，返回true;否则，返回false
	 */
	public boolean isInScope(String paraName)
	{
		
		boolean b1 = false;
		boolean b2 = false;
		boolean b3 = false;
		// All three contexts are queried even after a hit; the result is true if any one of them
		// holds the name.
		if (requestDataContext != null)
		{
			b1 = requestDataContext.isInScope(paraName);
		}
		
		if (channelDataContext != null)
		{
			b2 = channelDataContext.isInScope(paraName);
		}
		
		if (sessionDataContext != null)
		{
			b3 = sessionDataContext.isInScope(paraName);
		}
		
		if (b1 || b2 || b3)
		{
			return true;
		}
		return false;
	}
	
	public List getOutputResult()
	{
		// Lists are appended in request, channel, session order, so entries keep that order and
		// duplicates are kept.
		List list = new LinkedList();
		if(requestDataContext != null)
		{
		    list.addAll(requestDataContext.getOutputResult());
		}
		if(channelDataContext != null)
		{
		    list.addAll(channelDataContext.getOutputResult());
		}
		if(sessionDataContext != null)
		{
		    list.addAll(sessionDataContext.getOutputResult());
		}
		
		return list;
	}
	
	
	@Override
	public HashMap getOutputResultHashMap()
	{
		// Later putAll calls overwrite earlier ones, so on a shared key session beats channel and
		// channel beats request. This is the reverse of the precedence getValue uses.
		HashMap hm = new HashMap();
		if (requestDataContext != null)
		{
			hm.putAll(requestDataContext.getOutputResultHashMap());
		}
		if (channelDataContext != null)
		{
			hm.putAll(channelDataContext.getOutputResultHashMap());
		}
		if (sessionDataContext != null)
		{			
			hm.putAll(sessionDataContext.getOutputResultHashMap());
		}
		return hm;
	}
	
	public String getActionName()
	{
		// Needs the request context to be set; it is not null-checked here.
		return this.requestDataContext.getActionName();
	}
	
	public void setActionName(String actionName)
	{
		this.requestDataContext.setActionName(actionName);
		// Also keeps the inherited actionName field in step, although getActionName reads from the
		// request context.
		this.actionName=actionName;
	}
	
}
