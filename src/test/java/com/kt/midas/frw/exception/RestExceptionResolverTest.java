/*
 * Checks that MidasRestExceptionResolver and ClipRestExceptionResolver turn exceptions into a
 * model map and an HTTP status. The status comes from a numeric last segment of a MessageException
 * code, 400 comes from request-binding errors, and other failures get the default status. The
 * Midas form puts the code in retcode, while the Clip form answers retcode FAIL and puts the code
 * in code. Both resolvers share one message accessor, whose bundle falls back to a static source
 * holding an extra code.
 */
package com.kt.midas.frw.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;

import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.mock.http.MockHttpInputMessage;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.servlet.HandlerExceptionResolver;

public class RestExceptionResolverTest {

	private final MidasRestExceptionResolver midas = new MidasRestExceptionResolver();
	private final ClipRestExceptionResolver clip = new ClipRestExceptionResolver();
	private MockHttpServletResponse response;

	@Before
	public void setUp() {
		StaticMessageSource extra = new StaticMessageSource();
		// Added under Locale.KOREA to match the locale that resolve puts on each request; the
		// bundle defers to this parent when it lacks the code.
		extra.addMessage("APP.NOT_NUMBER", Locale.KOREA, "숫자 아님");
		ResourceBundleMessageSource messages = new ResourceBundleMessageSource();
		messages.setBasename("message/message-common");
		messages.setDefaultEncoding("UTF-8");
		messages.setParentMessageSource(extra);
		// The field is assigned directly because no container injects it in this test.
		midas.messageSourceAccessor = new MessageSourceAccessor(messages);
		clip.messageSourceAccessor = midas.messageSourceAccessor;
		midas.setDefaultStatusCode(500);
		clip.setDefaultStatusCode(500);
	}

	/**
	 * Replaces response on every call, so a status check always sees the most recent resolution;
	 * calling getModel would fail if a resolver returned null.
	 */
	private Map<String, Object> resolve(HandlerExceptionResolver resolver, Exception ex) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addPreferredLocale(Locale.KOREA);
		response = new MockHttpServletResponse();
		return resolver.resolveException(request, response, null, ex).getModel();
	}

	@Test
	public void midasFormTakesStatusFromCodeSuffix() {
		Map<String, Object> model = resolve(midas, new MessageException("CMN.SYS_0001.401"));
		assertEquals(401, response.getStatus());
		assertEquals("CMN.SYS_0001.401", model.get("retcode"));
		assertEquals("인증되지 않은 요청입니다.", model.get("retmsg"));
		// No transaction id was set on this thread, so the test expects an empty string rather
		// than a missing key.
		assertEquals("", model.get("txId"));
	}

	@Test
	public void clipFormAnswersFailWithCode() {
		Map<String, Object> model = resolve(clip, new MessageException("CMN.SYS_0001.401"));
		assertEquals(401, response.getStatus());
		assertEquals("FAIL", model.get("retcode"));
		assertEquals("CMN.SYS_0001.401", model.get("code"));
	}

	@Test
	public void requestErrorsAre400AndOthers500() throws Exception {
		for (HandlerExceptionResolver resolver : new HandlerExceptionResolver[] { midas, clip }) {
			Map<String, Object> model = resolve(resolver, new MissingServletRequestParameterException("cust_id", "String"));
			assertEquals(400, response.getStatus());
			assertEquals("필수 파라미터(cust_id)가 없습니다.", model.get("retmsg"));
			// An unreadable request body, built over an empty input message, must also map to 400.
			resolve(resolver, new HttpMessageNotReadableException("bad", new MockHttpInputMessage(new byte[0])));
			assertEquals(400, response.getStatus());
			model = resolve(resolver, new IllegalStateException("boom"));
			assertEquals(500, response.getStatus());
			assertEquals("시스템 오류가 발생했습니다.", model.get("retmsg"));
			// A plain ServletException is expected to be declined with null, so it is resolved
			// directly instead of through resolve, which would dereference the null.
			assertNull(resolver.resolveException(new MockHttpServletRequest(), response, null, new ServletException()));
		}
	}

	@Test
	public void defaultStatusWhenSuffixIsNoNumberOrForced() {
		// "APP.NOT_NUMBER" ends in "NOT_NUMBER", which is not a number, so the status falls back
		// to 503; once forced, even the "401" suffix yields 503.
		midas.setDefaultStatusCode(503);
		resolve(midas, new MessageException("APP.NOT_NUMBER"));
		assertEquals(503, response.getStatus());
		midas.setForceDefaultStatus(true);
		resolve(midas, new MessageException("CMN.SYS_0001.401"));
		assertEquals(503, response.getStatus());
	}
}
