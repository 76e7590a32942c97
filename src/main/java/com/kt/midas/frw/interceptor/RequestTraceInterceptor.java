package com.kt.midas.frw.interceptor;

import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.Ordered;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.resource.ResourceHttpRequestHandler;

/**
 * 요청 추적 로깅 인터셉터 클래스
 *
 */
public class RequestTraceInterceptor implements HandlerInterceptor, Ordered, InitializingBean {

	private static final Logger TRACE_LOG = LoggerFactory.getLogger("TRACE_LOG");
	private static final Logger LOG = LoggerFactory.getLogger(RequestTraceInterceptor.class);

	private static final String[] FORWARD_IP_HEADER_NAMES = {"X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "HTTP_CLIENT_IP"
			, "HTTP_X_FORWARDED_FOR", "HTTP_X_FORWARDED", "HTTP_X_CLUSTER_CLIENT_IP", "HTTP_FORWARDED_FOR", "HTTP_FORWARDED"};
	// 고객 식별자 파라미터 명
	private static final String [] CUST_ID_PARAMETER_NAMES =  {"cust_id", "custid"};
	
	private static ThreadLocal<Long> executeTime = new ThreadLocal<Long>();	// 요청 수행 시작 시간 저장 변수 

	/**
	 * Header 로그용 header key 저장 배열
	 * XML 문서에서 프로퍼티 값 입력하면 여기 바인딩 됨
	 */
	private String [] captureHeaders;
	
	int order;

	
	/**
	 * 컨트롤러 함수 수행 하기 이전
	 */
	@Override
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler)
			throws ServletException {
		
		// resources 폴더 js, css 요청은 처리 복잡도를 낮추기 위해 로깅에서 제외 한다
		if (handler instanceof ResourceHttpRequestHandler) {
			return true;
		}
		
		// 수행 시작 시간 저장
		executeTime.set(System.currentTimeMillis());
		
		// 연결에 대한 인터페이스 address값과 고객 식별자 값 재설정
		RequestInfoHolder.setRemoteIp(getRemoteIp(request));
		RequestInfoHolder.setCustId(getCustId(request));
		
		// 요청 url 는 trace 기능으로 로깅
		if (TRACE_LOG.isInfoEnabled()) {
			try {
				TRACE_LOG.info("[REQ|{}|{}|{}][URI:{}][PARAMS:{}]", TransactionIDHolder.get(),
											RequestInfoHolder.getRemoteIp(), RequestInfoHolder.getCustId(),
											request.getRequestURI(), request.getQueryString());
			} catch (Exception e) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("preHandle() TRACE_LOG.info() Exception caught.", e);
				}
			}
		}
		// header는 상세 로깅 정보로 debug 레벨에 기록
		if (TRACE_LOG.isDebugEnabled()) {
			try {
				TRACE_LOG.debug("[HDR|{}|{}|{}][{}]", TransactionIDHolder.get(),
											RequestInfoHolder.getRemoteIp(), RequestInfoHolder.getCustId(), getHeader(request));
			} catch (Exception e) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("preHandle() TRACE_LOG.debug() Exception caught.", e);
				}
			}
		}

		return true;
	}
	
	/**
	 * request parameter 내용에서 고객식별자 값  추출
	 * 입력 파라미터 이름에 CUST_ID_PARAMETER_NAMES 값에 해당 문자열이 있으면 파라미터 값 리턴
	 * cust_id 또는 custid 값을 대소문자 구분 찾음
	 * @param request 컨트롤러 함수 요청 객체
	 * @return cust 고객 식별자 값 매칭 안되면 null
	 */
	private String getCustId(HttpServletRequest request){
		String id = null;
		for(String  key: CUST_ID_PARAMETER_NAMES){
			id = request.getParameter(key);
			if(id != null && id.isEmpty() == false)	//값이 없지 않고, null값이 아니면
				break;
		}
		return id;
	}

	/**
	 * HTTP Header String 추출 함수
	 * @param request 요청 객체
	 * @return header
	 */
	private String getHeader(HttpServletRequest request) {

		StringBuilder sbHeader = new StringBuilder();
		
		Enumeration<String> hr = request.getHeaderNames();
		while (hr.hasMoreElements()) {
			String key = hr.nextElement();
			// header 로깅 활성화 되어있으면
			if(equalHeaderKey(key) == false)	//header 키값 비교 -> 같은게 없으면 continue  
				continue;
			Enumeration<String> values = request.getHeaders(key);
			if (values != null && values.hasMoreElements()) {
				if (sbHeader.length() > 0) {
					sbHeader.append(',');
				}
				sbHeader.append('"').append(key).append('"').append(':');
				
				// make temp
				int pos = sbHeader.length();
				
				sbHeader.append('"').append(values.nextElement()).append('"');
				boolean isMulti = false;
				while (values.hasMoreElements()) {
					sbHeader.append(',').append('"').append(values.nextElement()).append('"');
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
	 * captureHeaders 변수값과 key값이 같을 경우만 true 반환, 아닐 경우 false 반환
	 * @param key header map의 key값
	 * @return true  captureHeaders 변수에 key값 있는 경우 true, 없을 경우 false
	 */
	private boolean equalHeaderKey(String key)
	{
		if(captureHeaders == null)
			return false;
		
		for(String h: captureHeaders){
			if(h == null || h.isEmpty())
				continue;
			if("*".equals(h) || h.equalsIgnoreCase(key))	//key값 비교
				return true;
		}
		return false;
	}
	
	/**
	 * 연결 endpoint IP 확인
	 * @param request 요청 객체
	 * @return ip 연결 endpoint
	 */
	private String getRemoteIp(HttpServletRequest request) {
		String ip = null;
		for (String h : FORWARD_IP_HEADER_NAMES) {
			ip = request.getHeader(h);
			if(ip != null && ip.length() > 0 && !"unknown".equalsIgnoreCase(ip))
				break;
		}
		if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getRemoteAddr();
		}
		
		return ip;
	}
	
	/**
	 * 컨트롤러 함수 수행 후
	 * modelAndView 리턴 객체가 nullable
	 */
	@Override
	public void postHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws RuntimeException {
	}

	/**
	 * 렌더링 이후 후처리 부분
	 * 예외 던져지는 경우도 해당
	 * ex nullable 객체
	 */
	@Override
	public void afterCompletion(HttpServletRequest request,
			HttpServletResponse response, Object handler, Exception ex)
			throws RuntimeException {
		
		// resources 폴더 js, css 요청은 처리 복잡도를 낮추기 위해 로깅에서 제외 한다
		if (handler instanceof ResourceHttpRequestHandler) {
			return;
		}
		
		if (TRACE_LOG.isInfoEnabled()) {
			try {
				long endTime = System.currentTimeMillis();
				// [RES|{}|{}|{}][{} ms|{}|{}]", 트랜젝션ID, IP, 고객 식별자, 컨트롤러 요청 소요 시간, 응답 status 코드, 에러 존재 유무
				TRACE_LOG.info("[RES|{}|{}|{}][{} ms|{}|{}]", TransactionIDHolder.get(),
						RequestInfoHolder.getRemoteIp(), RequestInfoHolder.getCustId(),
						(endTime - executeTime.get()), response.getStatus(), RequestInfoHolder.getException() == null ? "SUCCESS" : "FAIL");
			} catch (Exception e) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("afterCompletion() TRACE_LOG.info() Exception caught.", e);
				}
			}
		}
		
		// Thread 변수 reset
		RequestInfoHolder.clear();
		
		executeTime.remove();
		// 이미 처리한 스레드 변수 정리
		RequestTraceAspect.EXCEPTION_PRINTED.remove();
	}

	/** org.springframework.core.Ordered implements **/
	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public int getOrder() {
		return order;
	}

	/**
	 * Header 로깅할 header key 저장 변수 Setter
	 * @param captureHeaders 로깅할 header key 저장 배열
	 */
	public void setCaptureHeaders(String [] captureHeaders) {
		this.captureHeaders = captureHeaders;
	}

	@Override
	public void afterPropertiesSet() throws RuntimeException {
		
	}
}
