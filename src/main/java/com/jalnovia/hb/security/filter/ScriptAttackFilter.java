/*
 * Wraps each request, strips configured character sequences from every parameter value, and sends
 * the wrapper down the chain. init reads a comma-separated list from a classpath properties file
 * into characterCfg, which doFilter then reads on every request.
 */
package com.jalnovia.hb.security.filter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScriptAttackFilter implements Filter {
	/**
	 * Empty by default, so nothing is stripped if the property is absent or blank.
	 */
	private String[] characterCfg = new String[0];

	public void destroy() {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		ParameterRequestWrapper rrw = new ParameterRequestWrapper((HttpServletRequest)request);
		HttpServletResponse res = (HttpServletResponse)response;
		Map<String, String[]> map = rrw.getParameterMap();
		Set<Map.Entry<String, String[]>> set = map.entrySet();
		Iterator<Map.Entry<String, String[]>> it = set.iterator();

		while(it.hasNext()) {
			Map.Entry<String, String[]> entry = it.next();
			// Cleaned values keep their original positions, with serial as the index.
			String[] valueTmp = new String[entry.getValue().length];
			int serial = 0;
			// Set when any value of this parameter contains a sequence, so only changed parameters
			// are passed to addParameter, with all their values together.
			boolean isneedhandle = false;

			for(String value : entry.getValue()) {
				// strip every configured character sequence from the value, again until nothing
				// changes, as a removal can form a sequence again: with "ab,c", "acb" becomes "".
				String before;
				do {
					before = value;
					for(String str : characterCfg) {
						if (value.contains(str)) {
							isneedhandle = true;
							value = value.replace(str, "");
						}
					}
				} while(!value.equals(before));

				valueTmp[serial] = value;
				++serial;
			}

			if(isneedhandle) {
				rrw.addParameter(entry.getKey(), valueTmp);
			}
		}

		// rrw, not the original request, is what later filters and the servlet receive.
		chain.doFilter(rrw, res);
	}

	public void init(FilterConfig config) throws ServletException {
		Properties pro = new Properties();

		try (InputStream in = this.getClass().getClassLoader().getResourceAsStream("filtercfg.properties")) {
			pro.load(in);
			String character = pro.getProperty("encodeCharactors");
			if(character != null && character.trim().length() != 0) {
				// Entries are not trimmed, so "a, b" yields "a" and " b" with its space.
				this.characterCfg = character.split(",");
			}
		} catch (IOException e) {
			// On an IO failure the error is only printed and characterCfg keeps its previous
			// value.
			e.printStackTrace();
		}

	}
}
