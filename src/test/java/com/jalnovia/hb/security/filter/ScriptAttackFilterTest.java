/*
 * Starts an embedded Jetty server on the webapp under src/main/webapp with an echo servlet, sends
 * one GET and checks that the parameters the servlet reads were rewritten as the filter
 * configuration says. Each test runs its own server, optionally with a temporary
 * filtercfg.properties placed ahead of target/classes on the classpath.
 */
package com.jalnovia.hb.security.filter;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

public class ScriptAttackFilterTest {
	private static String read(String setting, String query) throws Exception {
		// Port 0 lets the OS pick a free port, read back from the connector after start.
		Server server = new Server(0);
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		if(setting != null) {
			Path dir = Files.createTempDirectory("cfg");
			Files.write(dir.resolve("filtercfg.properties"), ("encodeCharactors=" + setting).getBytes("UTF-8"));
			context.setExtraClasspath(dir + ";target/classes");
		}
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				// Prints the q array and then page on one line, so a single readLine captures
				// both.
				resp.getWriter().print(Arrays.toString(req.getParameterValues("q")) + req.getParameter("page"));
			}
		}), "/echo");
		server.setHandler(context);
		server.start();
		try {
			int port = ((ServerConnector)server.getConnectors()[0]).getLocalPort();
			URL url = new URL("http://localhost:" + port + "/echo?" + query);
			return new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8")).readLine();
		} finally {
			server.stop();
		}
	}

	@Test
	public void servletReadsCleanedValues() throws Exception {
		assertEquals("[bx, hi]2", read(null, "q=%3Cb%3Ex&q=%22hi%22&page=2"));
	}

	@Test
	public void blankSettingPassesValuesUnchanged() throws Exception {
		// An empty encodeCharactors list leaves <b> as sent.
		assertEquals("[<b>]2", read("", "q=%3Cb%3E&page=2"));
	}

	@Test
	public void sequenceFormedByARemovalIsRemovedToo() throws Exception {
		// With ab and c removed repeatedly, xaabcby becomes xacby, then xaby, then xy.
		assertEquals("[xy]2", read("ab,c", "q=xaabcby&page=2"));
	}
}
