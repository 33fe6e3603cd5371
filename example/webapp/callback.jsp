<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="cn.ralmemex.framework.utils.JspHelper,cn.ralmemex.framework.actions.ActionContextDataBean" %>
<%-- Callback page of the example: shows the action's outputs through JspHelper. --%>
<% JspHelper helper = new JspHelper(request); %>
<html><body>
<h1>action <%= helper.getActionName() %></h1>
<ul>
<% for (Object o : helper.getOutputResult()) { ActionContextDataBean d = (ActionContextDataBean) o; %>
<li><%= d.getName() %>=<%= d.getValues() %></li>
<% } %>
</ul>
</body></html>
