<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="cn.ralmemex.framework.utils.JspHelper" %>
<%-- GlobeErrorPage of the example: shows the error code and message through JspHelper. --%>
<% JspHelper helper = new JspHelper(request); %>
<html><body>
<h1>error</h1>
<p>code=<%= helper.getErrorCode() %></p>
<p>message=<%= helper.getErrorContext() %></p>
</body></html>
