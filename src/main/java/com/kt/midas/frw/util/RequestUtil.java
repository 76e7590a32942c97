package com.kt.midas.frw.util;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * <pre>
 * 1. 논리 타입명	: Http Request Utility - RequestUtil.java
 * 2. 용어 설명 		: HTTP Request의 정보를 가져오기 위한 클래스
 * 3. 기타(Package구조)
 * </pre>
 */
public class RequestUtil {

	private static final String FORWARD_IP_HEADER_NAMES[] = { "X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "HTTP_CLIENT_IP", "HTTP_X_FORWARDED_FOR", "HTTP_X_FORWARDED", "HTTP_X_CLUSTER_CLIENT_IP", "HTTP_FORWARDED_FOR", "HTTP_FORWARDED" };

	/**
	 * 원본 클라이언트 IP 추출
	 * @param request
	 * @return remoteIp
	 */
	public static String getRemoteIp(HttpServletRequest request) {
		String ip = null;

	    for (String h : FORWARD_IP_HEADER_NAMES)
	    {
	    	ip = request.getHeader(h);
	      	if(ip != null && ip.length() > 0 && !"unknown".equalsIgnoreCase(ip))
	        	break;
	    }

	    if ((ip == null) || (ip.length() == 0) || ("unknown".equalsIgnoreCase(ip)))
	    	ip = request.getRemoteAddr();

	    return ip;
	}
	
	/**
	 * Http Header 문자열 구성
	 * @param request
	 * @return 헤더 이름과 값을 "이름":"값" 형태로 나열한 문자열 (값이 여러 개면 배열 형태)
	 */
	public static String getAllHeaders(HttpServletRequest request) {
		StringBuilder sbHeader = new StringBuilder();
		boolean isMulti = false;
		for (Enumeration<?> hr = request.getHeaderNames(); hr.hasMoreElements();) {
			final String key = (String) hr.nextElement();
			for (Enumeration<?> values = request.getHeaders(key); values != null && values.hasMoreElements();) {
				if(sbHeader.length() > 0)
					sbHeader.append(',');

				sbHeader.append('"').append(key).append('"').append(':');

				final int pos = sbHeader.length();   // position for insert, if needed
				sbHeader.append('"').append(values.nextElement()).append('"');

				isMulti = false;
				while (values.hasMoreElements()) {
					sbHeader.append(',').append('"').append(values.nextElement()).append('"');
					isMulti = true;
				}

				if (isMulti) {
					sbHeader.insert(pos, '[').append(']');
				}
			}
		}
		return sbHeader.toString();
	}

}
