package cn.ralmemex.framework;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: the example web app (example/webapp) in an embedded Jetty 9.4, once per test run,
 * with src/test/webapp laid over it. Its override web.xml adds a second FrameworkInitializer that
 * loads the tests' own actions and policies (src/test/webapp/WEB-INF/test/framework-test.xml).
 */
public class WebApp {
	private static final String BOUNDARY = "----framework-test-boundary";
	private static Server server;
	private static String base;

	public static synchronized String url(String path) throws Exception {
		if (server == null) {
			server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			connector.setPort(0);
			server.addConnector(connector);
			WebAppContext context = new WebAppContext();
			context.setContextPath("/");
			context.setBaseResource(new ResourceCollection(new String[] { "example/webapp", "src/test/webapp" }));
			context.setOverrideDescriptor("src/test/webapp/WEB-INF/override-web.xml");
			context.setParentLoaderPriority(true);
			context.setThrowUnavailableOnStartupException(true);
			context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
			Configuration.ClassList.setServerDefault(server).addBefore(
					"org.eclipse.jetty.webapp.JettyWebXmlConfiguration", AnnotationConfiguration.class.getName());
			server.setHandler(context);
			server.start();
			base = "http://127.0.0.1:" + connector.getLocalPort();
		}
		return base + path;
	}

	/** A ServletConfig for a servlet's init outside the container: its context and init-params as name, value pairs. */
	public static ServletConfig config(final ServletContext context, String... params) {
		final Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		return (ServletConfig) Proxy.newProxyInstance(WebApp.class.getClassLoader(), new Class[] { ServletConfig.class },
				(proxy, m, a) -> m.getName().equals("getServletContext") ? context : m.getName().equals("getInitParameter") ? map.get(a[0]) : null);
	}

	/** GET path?query, the query given as name, value pairs; the body as UTF-8 text. */
	public static String get(String path, String... params) throws Exception {
		return new String(call(open(path, params), null), "UTF-8");
	}

	public static HttpURLConnection open(String path, String... params) throws Exception {
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			q.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection con = (HttpURLConnection) new URL(url(path) + q).openConnection();
		con.setInstanceFollowRedirects(false);
		return con;
	}

	/** A file part for post: name of the file as the client sends it, and its bytes. */
	public static Object[] file(String fileName, byte[] data) {
		return new Object[] { fileName, data };
	}

	/** multipart/form-data POST; parts are name, value pairs, the value a String or a file(...). */
	public static byte[] post(String path, Object... parts) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < parts.length; i += 2) {
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\"").getBytes("UTF-8"));
			if (parts[i + 1] instanceof Object[]) {
				Object[] f = (Object[]) parts[i + 1];
				body.write(("; filename=\"" + f[0] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				body.write((byte[]) f[1]);
			} else {
				body.write(("\r\n\r\n" + parts[i + 1]).getBytes("UTF-8"));
			}
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		HttpURLConnection con = open(path);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		return call(con, body.toByteArray());
	}

	/** Sends body (when not null) and reads the reply, error replies included. */
	public static byte[] call(HttpURLConnection con, byte[] body) throws Exception {
		if (body != null) {
			con.setDoOutput(true);
			OutputStream os = con.getOutputStream();
			os.write(body);
			os.close();
		}
		InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
