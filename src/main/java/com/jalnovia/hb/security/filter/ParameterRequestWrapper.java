/*
 * Answers every parameter lookup from a HashMap copy of the request's parameters taken at
 * construction, so arrays put in through addParameter replace what the container parsed for anyone
 * reading later.
 */
package com.jalnovia.hb.security.filter;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Answers for the request's parameters from its own copy of them, which the filter may change.
 */
public class ParameterRequestWrapper extends HttpServletRequestWrapper {
	private Map<String, String[]> params;

	public ParameterRequestWrapper(HttpServletRequest request) {
		super(request);
		// The servlet API's own parameter map is immutable, so it is copied; the String arrays
		// inside are shared, not cloned.
		this.params = new HashMap<String, String[]>(request.getParameterMap());
	}

	public void addParameter(String name, String[] values) {
		params.put(name, values);
	}

	public String getParameter(String name) {
		String[] values = params.get(name);
		return values == null || values.length == 0 ? null : values[0];
	}

	public String[] getParameterValues(String name) {
		return params.get(name);
	}

	public Map<String, String[]> getParameterMap() {
		return params;
	}
}
