/*
 * Checks RequestUtil's client-IP lookup across forwarding headers and its rendering of request
 * headers as JSON-style name/value text.
 */
package com.kt.midas.frw.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class RequestUtilTest {

	@Test
	public void remoteIpTakesFirstKnownForwardHeaderElseRemoteAddress() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setRemoteAddr("10.9.9.9");
		assertEquals("10.9.9.9", RequestUtil.getRemoteIp(request));
		request.addHeader("X-Forwarded-For", "unknown");
		request.addHeader("Proxy-Client-IP", "203.0.113.7");
		assertEquals("203.0.113.7", RequestUtil.getRemoteIp(request));
	}

	@Test
	public void headersListedWithMultiValuesAsArray() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("Accept", "a");
		request.addHeader("Accept", "b");
		request.addHeader("Host", "h");
		// A header sent twice becomes an array in insertion order, while a single value stays a
		// plain string.
		assertEquals("\"Accept\":[\"a\",\"b\"],\"Host\":\"h\"", RequestUtil.getAllHeaders(request));
	}
}
