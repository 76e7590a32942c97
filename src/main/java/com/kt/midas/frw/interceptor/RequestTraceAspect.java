/*
 * Logs controller calls to the trace and error log channels and records each call's arguments,
 * exception and return value in RequestInfoHolder for the rest of the request. Before a
 * request-mapped controller method runs, the shared EXCEPTION_PRINTED marker is reset and the
 * arguments are logged as JSON-like name:value pairs. When such a method throws, the outcome is
 * logged at a level chosen by the exception type. A second throwing advice covers every controller
 * method and uses EXCEPTION_PRINTED so that one exception reaches ERROR_LOG only once. Header
 * dumps hide cookie and authorization values.
 */
package com.kt.midas.frw.interceptor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kt.midas.frw.exception.BaseException;
import com.kt.midas.frw.exception.MessageException;

import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.core.annotation.Order;
import org.springframework.validation.BindingResult;

/**
 * 함수 로깅 AOP 클래스
 *
 */
@Aspect	
@Order(1000)
public class RequestTraceAspect {
	
	/**
	 * Loggers are looked up by channel name rather than by class, so trace and error lines can be
	 * routed separately from this class's own debug output.
	 */
	private static final Logger TRC_LOG = LoggerFactory.getLogger("TRACE_LOG");
	private static final Logger ERR_LOG = LoggerFactory.getLogger("ERROR_LOG");
	private static final Logger LOG = LoggerFactory.getLogger(RequestTraceAspect.class);

	// 이미 처리한 throwable 객체의 스레드 변수 
	// Exception Handler 나 filter나 AOP에서 처리 하고 해당 throwable 객체를 로그 출력하게 함
	public static final ThreadLocal<Throwable> EXCEPTION_PRINTED = new ThreadLocal<Throwable>();

	// 값을 로그에 남기지 않는 세션, 인증 header 이름
	private static final String[] SECRET_HEADER_NAMES = {"Cookie", "Authorization", "Proxy-Authorization"};

	/**
	 * Shared by getParameters and beforeRequest to render each argument as JSON.
	 */
	ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * Resolves a MessageException code and its params into a localized text for the warn line.
	 */
	@Autowired
	private MessageSourceAccessor message;
	/**
	 * Supplies the header names and values for getHeader and the locale for message lookup.
	 */
	@Autowired
	private HttpServletRequest request;
	
	@Pointcut(	 
			"@annotation(org.springframework.web.bind.annotation.RequestMapping)"
			 )			
	public void requestMappingPCD() { } 
	
	// 해당 부분의 패턴은 package, 명명 규칙에 따라서 설정 권장
	@Pointcut(
			"execution(* com.kt..*Controller.*(..))"
			)					
	public void clipControllerMethodPCD() { }
	
	/**
	 * Runs only when a method both carries RequestMapping and matches the controller execution
	 * pattern.
	 */
	@Before("requestMappingPCD() && clipControllerMethodPCD()")
	public void beforeRequest(JoinPoint joinPoint){
		// A pooled thread may still hold an exception from an earlier request, which would
		// otherwise suppress logging of a new one.
		EXCEPTION_PRINTED.set(null);		// 에러 공유를 하기 위한 스레드 변수 clear
		
		StringBuilder buf = new StringBuilder();
		
		String[] argNames = ((MethodSignature)joinPoint.getSignature()).getParameterNames();
		int idx = -1;
		for (Object arg : joinPoint.getArgs()) {
			idx++;
			if ((arg instanceof ServletRequest) == false
					&& (arg instanceof ServletResponse) == false
					&& (arg instanceof BindingResult) == false) {
				if (buf.length() > 0) {
					buf.append(',');
				}
				buf.append('"').append(argNames[idx]).append('"').append(':');
				try {
					buf.append(mapper.writeValueAsString(arg));
				} catch (JsonProcessingException e) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("beforeRequest() mapper.writeValueAsString() JsonProcessingException caught.", e);
					}
				}
			}
		}
		
		if (TRC_LOG.isInfoEnabled()) {
			TRC_LOG.info("[ING|{}|{}|{}][CONTROLLER:{}][PARAMS:{}]",
										TransactionIDHolder.get(), RequestInfoHolder.getRemoteIp(),
										RequestInfoHolder.getCustId(), joinPoint.getSignature()
										, getParameters(joinPoint.getArgs()
												, ((MethodSignature)joinPoint.getSignature()).getParameterNames()));
		}
		
		RequestInfoHolder.setParameters(joinPoint.getArgs());
	}
	
	/**
	 * Arguments and names are paired by index, and servlet request, response and BindingResult
	 * arguments are skipped. For example, args (request, "abc", 5) with names (req, id, n) give
	 * "id":"abc","n":5. If an argument fails to serialize, its name and colon are still written
	 * but no value follows.
	 */
	private String getParameters(Object[] args, String[] argNames) {
		StringBuilder buf = new StringBuilder();
		
		int idx = -1;
		for (Object arg : args) {
			idx++;
			if ((arg instanceof ServletRequest) == false
					&& (arg instanceof ServletResponse) == false
					&& (arg instanceof BindingResult) == false) {
				if (buf.length() > 0) {
					buf.append(',');
				}
				buf.append('"').append(argNames[idx]).append('"').append(':');
				try {
					buf.append(mapper.writeValueAsString(arg));
				} catch (JsonProcessingException e) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("getParameters() mapper.writeValueAsString() JsonProcessingException caught.", e);
					}
				}
				
			}
		}
		
		return buf.toString();
	}
	
	@AfterThrowing(
			// 해당 부분의 패턴은 package, 명명 규칙에 따라서 설정 권장
			pointcut="requestMappingPCD() && clipControllerMethodPCD()", 
			throwing="ex")
	public void afterRequestThrowing(JoinPoint joinPoint, Exception ex) {
		
		// The level check sits inside each branch, so a MessageException with warn disabled logs
		// nothing and never falls through to the error branch.
		if (ex instanceof MessageException) {
			if (TRC_LOG.isWarnEnabled()) {
				MessageException me = (MessageException) ex;
				TRC_LOG.warn("[ERR|{}|{}|{}][{}|{}]", TransactionIDHolder.get()
						, RequestInfoHolder.getRemoteIp(), RequestInfoHolder.getCustId()
						, me.getCode(), message .getMessage(me.getCode(), me.getParams(), request.getLocale()));
			}
		}
		// 화면이동 및 URL 인식 처리를 위한 ServletException 
		else if (ex instanceof ServletException) {
			if (TRC_LOG.isDebugEnabled()) {
				// The exception passed after all placeholders is taken by SLF4J as the throwable,
				// so this debug line carries a stack trace and the error line below does not.
				TRC_LOG.debug("[ERR|{}|{}|{}][CONTROLLER:{}][{}({})][HTTP_HEADER:{}]",
													TransactionIDHolder.get(), RequestInfoHolder.getRemoteIp(),
													RequestInfoHolder.getCustId(), joinPoint.getSignature()
													, ex.getClass().getName(), ex.getMessage()
													, getHeader(), ex);
			}
		}
		else if (TRC_LOG.isErrorEnabled()) {
			TRC_LOG.error("[ERR|{}|{}|{}][CONTROLLER:{}][{}({})][HTTP_HEADER:{}]"
									,TransactionIDHolder.get(), RequestInfoHolder.getRemoteIp(),
									RequestInfoHolder.getCustId(), joinPoint.getSignature()
									, ex.getClass().getName(), ex.getMessage(), getHeader()
									);
		}
		
		// Thread 변수로 해당 객체를 사용할 수 있도록 처리 
		RequestInfoHolder.setException(ex);
	}

	/**
	 * This pointcut has no RequestMapping condition, so it also fires for controller methods
	 * called inside another controller method.
	 */
	@AfterThrowing(
			// 해당 부분의 패턴은 package, 명명 규칙에 따라서 설정 권장
			pointcut="clipControllerMethodPCD()", 
			throwing="ex")
	public void afterMethodThrowing(JoinPoint joinPoint, Exception ex) {
		// BaseException subclasses are never written to ERROR_LOG here.
		if (ex instanceof BaseException) {
			return;
		}
		
		// 이미 처리한 exception 인지 확인
		if (RequestTraceAspect.EXCEPTION_PRINTED.get() == null
				|| !RequestTraceAspect.EXCEPTION_PRINTED.get().equals(ex)) {
			if (ERR_LOG.isErrorEnabled()) {
				ERR_LOG.error("[ERR|{}|{}|{}][HTTP_HEADER:{}][METHOD:{}][PARAMS:{}]",
											TransactionIDHolder.get(), RequestInfoHolder.getRemoteIp(),
											RequestInfoHolder.getCustId(), getHeader(),
											joinPoint.getSignature()
											, getParameters(joinPoint.getArgs(), ((MethodSignature)joinPoint.getSignature()).getParameterNames())
											, ex);
			}
			// 중복하지 않도록 출력 등록
			RequestTraceAspect.EXCEPTION_PRINTED.set(ex);
		}
	}
	
	/**
	 * header 정보 로깅
	 * @return
	 */
	private String getHeader() {
		// Each header becomes "name":"value", or "name":["v1","v2"] when it has several values.
		StringBuilder sbHeader = new StringBuilder();
		
		Enumeration<String> hr = request.getHeaderNames();
		while (hr.hasMoreElements()) {
			String key = hr.nextElement();
			Enumeration<String> values = request.getHeaders(key);
			if (values != null && values.hasMoreElements()) {
				if (sbHeader.length() > 0) {
					sbHeader.append(',');
				}
				sbHeader.append('"').append(key).append('"').append(':');
				
				// make temp
				int pos = sbHeader.length();
				
				sbHeader.append('"').append(maskSecret(key, values.nextElement())).append('"');
				boolean isMulti = false;
				while (values.hasMoreElements()) {
					sbHeader.append(',').append('"').append(maskSecret(key, values.nextElement())).append('"');
					isMulti = true;
				}
				
				if (isMulti) {
					// wrap array
					sbHeader.insert(pos, '[').append(']');
				}
			}
		}

		return sbHeader.toString();
	}

	/**
	 * 세션, 인증 header 값 가림
	 * @param key header 이름
	 * @param value header 값
	 * @return SECRET_HEADER_NAMES에 있는 header면 "****", 아니면 value
	 */
	private String maskSecret(String key, String value) {
		// Names are compared case-insensitively, so a "cookie" header is also shown as ****.
		for (String h : SECRET_HEADER_NAMES) {
			if (h.equalsIgnoreCase(key)) {
				return "****";
			}
		}
		return value;
	}
	
	/**
	 * Any serialization failure is caught and only debug-logged, and the return value is stored in
	 * RequestInfoHolder whatever the log level.
	 */
	@AfterReturning(
			// 해당 부분의 패턴은 package, 명명 규칙에 따라서 설정 권장
			pointcut="requestMappingPCD() && clipControllerMethodPCD()",
			returning = "rtn"
			)
	public void afterRequestReturn(JoinPoint joinPoint, Object rtn) {
		// 리턴값을 위해 ObjectMapper로 로깅하기 떄문에 오류가 발생할 수 잇어 try 처리
		if (TRC_LOG.isDebugEnabled()) {
			try {
				TRC_LOG.debug("[RET|{}|{}|{}] : {}, {}", TransactionIDHolder.get(), RequestInfoHolder.getRemoteIp(),
											RequestInfoHolder.getCustId(), new ObjectMapper().writeValueAsString(rtn));
			} catch (Exception e) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("afterRequestReturn trcLog exception caught.", e);
				}
			}
		}
		// Thread 변수로 해당 객체를 사용할 수 있도록 처리 
		RequestInfoHolder.setReturn(rtn);
	}	
}
