/*
 * Runs a Spring MVC context that chains a transaction-id interceptor, a trace interceptor,
 * RequestTraceAspect around controllers, and MidasRestExceptionResolver. MockMvc drives a sample
 * controller through them. Logback list appenders on the TRACE_LOG and ERROR_LOG loggers capture
 * what the request writes. The tests expect every trace line of a request to carry one transaction
 * id and the client IP from X-Forwarded-For. They also expect only the configured headers to be
 * traced and a coded error to be traced as FAIL without an error-log entry. An unexpected error
 * must be logged exactly once, with Cookie and Authorization masked.
 */
package com.kt.midas.frw.interceptor;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Controller;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kt.midas.frw.exception.MessageException;
import com.kt.midas.frw.exception.MidasRestExceptionResolver;
import com.kt.midas.frw.vo.ResponseVO;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * 인터셉터, 컨트롤러 AOP, 예외 Resolver를 웹 애플리케이션처럼 연결한 요청 추적 테스트
 */
@RunWith(SpringRunner.class)
@WebAppConfiguration
@ContextConfiguration
public class RequestTraceTest {

	@Configuration
	@EnableWebMvc
	@EnableAspectJAutoProxy
	static class Config implements WebMvcConfigurer {
		@Bean
		public RequestTraceAspect requestTraceAspect() {
			return new RequestTraceAspect();
		}

		@Bean
		public MessageSourceAccessor messageSourceAccessor() {
			ResourceBundleMessageSource messages = new ResourceBundleMessageSource();
			messages.setBasename("message/message-common");
			messages.setDefaultEncoding("UTF-8");
			return new MessageSourceAccessor(messages);
		}

		@Bean
		public MidasRestExceptionResolver midasRestExceptionResolver() {
			MidasRestExceptionResolver resolver = new MidasRestExceptionResolver();
			// Highest precedence places this resolver ahead of the resolvers that @EnableWebMvc
			// registers, so it renders every controller failure in these tests.
			resolver.setOrder(Ordered.HIGHEST_PRECEDENCE);
			resolver.setDefaultStatusCode(500);
			return resolver;
		}

		@Bean
		public SampleController sampleController() {
			return new SampleController();
		}

		@Override
		public void addInterceptors(InterceptorRegistry registry) {
			// Registered first because preHandle runs in registration order, so the transaction id
			// exists before the trace interceptor writes its REQ line.
			registry.addInterceptor(new TransactionIDGenerateInterceptor());
			RequestTraceInterceptor trace = new RequestTraceInterceptor();
			// Only User-Agent is captured on normal requests; the first test checks that
			// Accept-Language never reaches the trace log.
			trace.setCaptureHeaders(new String[] { "User-Agent" });
			registry.addInterceptor(trace);
		}

		@Override
		public void configureViewResolvers(ViewResolverRegistry registry) {
			// The JSON view lets the error ModelAndView from the resolver render as a JSON body
			// that the tests can parse.
			registry.enableContentNegotiation(new MappingJackson2JsonView());
		}
	}

	@Controller
	public static class SampleController {
		@RequestMapping("/members")
		@ResponseBody
		public ResponseVO member(@RequestParam("cust_id") String custId) {
			if ("gone".equals(custId)) {
				throw new MessageException("CMN.SYS_0001.401");
			}
			if ("bug".equals(custId)) {
				throw new IllegalStateException("boom");
			}
			// Returns the thread-bound transaction id and remote IP, so the test can compare the
			// values seen inside the handler with those in the log.
			return ResponseVO.create().success().data("txId", TransactionIDHolder.get()).data("ip", RequestInfoHolder.getRemoteIp());
		}
	}

	@Autowired
	private WebApplicationContext context;
	private MockMvc mvc;
	/**
	 * Both appenders collect events in memory; each must be started before it records anything.
	 */
	private final ListAppender<ILoggingEvent> traceLog = new ListAppender<ILoggingEvent>();
	private final ListAppender<ILoggingEvent> errorLog = new ListAppender<ILoggingEvent>();

	@Before
	public void setUp() {
		// Built from the full web context so the interceptors, aspect and resolver all apply to
		// each request.
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
		traceLog.start();
		errorLog.start();
		((Logger) LoggerFactory.getLogger("TRACE_LOG")).addAppender(traceLog);
		((Logger) LoggerFactory.getLogger("ERROR_LOG")).addAppender(errorLog);
	}

	/**
	 * Logback loggers are global, so the appenders are detached to stop events from leaking into
	 * later tests.
	 */
	@After
	public void tearDown() {
		((Logger) LoggerFactory.getLogger("TRACE_LOG")).detachAppender(traceLog);
		((Logger) LoggerFactory.getLogger("ERROR_LOG")).detachAppender(errorLog);
	}

	private JsonNode body(ResultActions result) throws Exception {
		return new ObjectMapper().readTree(result.andReturn().getResponse().getContentAsString());
	}

	private String traced() {
		// Joins every captured trace message with newlines so a single containsString can search
		// the whole request's output.
		return traceLog.list.stream().map(ILoggingEvent::getFormattedMessage).collect(Collectors.joining("\n"));
	}

	@Test
	public void requestIsTracedUnderOneTransactionId() throws Exception {
		JsonNode data = body(mvc.perform(get("/members").param("cust_id", "c1")
				.header("X-Forwarded-For", "198.51.100.4").header("User-Agent", "curl").header("Accept-Language", "ko"))
				.andExpect(status().isOk())).get("data");
		assertEquals("198.51.100.4", data.get("ip").asText());
		String txId = data.get("txId").asText();
		// MockMvc runs on the test thread, so an empty value here shows the holder was cleared
		// once the request finished.
		assertEquals("", TransactionIDHolder.get());
		String log = traced();
		assertThat(log, containsString("[REQ|" + txId + "|198.51.100.4|c1][URI:/members]"));
		assertThat(log, containsString("[HDR|" + txId + "|198.51.100.4|c1][\"User-Agent\":\"curl\"]"));
		assertThat(log, not(containsString("Accept-Language")));
		// The aspect logs the handler's parameter name custId, not the request parameter name
		// cust_id.
		assertThat(log, containsString("[PARAMS:\"custId\":\"c1\"]"));
		assertThat(log, containsString("[RET|" + txId + "|198.51.100.4|c1] : {\"retcode\":\"OK\""));
		// The closing line holds elapsed milliseconds, the HTTP status and the result message.
		assertThat(log, containsString("ms|200|SUCCESS]"));
		assertEquals(0, errorLog.list.size());
	}

	@Test
	public void codedErrorAnswersJsonAndTracesFail() throws Exception {
		// No forward header is sent, so the traced IP is MockMvc's default remote address,
		// 127.0.0.1.
		JsonNode body = body(mvc.perform(get("/members").param("cust_id", "gone")).andExpect(status().is(401)));
		assertEquals("CMN.SYS_0001.401", body.get("retcode").asText());
		assertThat(traced(), containsString("[ERR|" + body.get("txId").asText() + "|127.0.0.1|gone][CMN.SYS_0001.401|"));
		assertThat(traced(), containsString("ms|401|FAIL]"));
		assertEquals(0, errorLog.list.size());
	}

	@Test
	public void unexpectedErrorLoggedOnceAs500() throws Exception {
		JsonNode body = body(mvc.perform(get("/members").param("cust_id", "bug")
				.header("Cookie", "JSESSIONID=sess-7").header("Authorization", "Basic dXNlcjpwdw==").header("User-Agent", "curl"))
				.andExpect(status().isInternalServerError()));
		assertEquals("CMN.SYS_0001.500", body.get("retcode").asText());
		String txId = body.get("txId").asText();
		List<ILoggingEvent> errors = errorLog.list;
		// Exactly one error event is expected even though the exception passes through both the
		// aspect and the resolver.
		assertEquals(1, errors.size());
		assertThat(errors.get(0).getFormattedMessage(), containsString("[ERR|" + txId + "|127.0.0.1|bug]"));
		String logged = traced() + errors.get(0).getFormattedMessage();
		// Sensitive header values must appear as "****" in whichever log records them, while
		// User-Agent keeps its value.
		assertThat(logged, containsString("\"Cookie\":\"****\",\"Authorization\":\"****\",\"User-Agent\":\"curl\""));
		assertThat(logged, not(containsString("sess-7")));
		assertThat(logged, not(containsString("dXNlcjpwdw==")));
	}
}
