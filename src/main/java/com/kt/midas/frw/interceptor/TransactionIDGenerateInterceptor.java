package com.kt.midas.frw.interceptor;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.resource.ResourceHttpRequestHandler;

/**
 * 트랜젝션 ID 생성 인터셉터 (START)
 *
 */
public class TransactionIDGenerateInterceptor implements HandlerInterceptor, Ordered {

	private int order;
	
	private static final Logger LOG = LoggerFactory.getLogger(TransactionIDGenerateInterceptor.class);
	
	@Override
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler)
			throws ServletException {
		
		// resources 폴더 js, css 요청은 처리 복잡도를 낮추기 위해 로깅에서 제외 한다
		if (handler instanceof ResourceHttpRequestHandler) {
			return true;
		}
		
		// 트랜젝션 ID 생성
		TransactionIDHolder.generate();
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("Transaction ID generated with {} for {} Method URI : {}", TransactionIDHolder.get(),
										request.getMethod(), request.getRequestURI());
		}

		return true;
	}
	
	/** org.springframework.core.Ordered implements **/
	public void setOrder(int order){
		this.order = order;
	}
	
	@Override
	public int getOrder(){
		return order;
	}

	@Override
	public void postHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler,
			ModelAndView modelAndView){
	}

	@Override
	public void afterCompletion(HttpServletRequest request,
			HttpServletResponse response, Object handler, Exception ex) {
		// resources 폴더 js, css 요청은 처리 복잡도를 낮추기 위해 로깅에서 제외 한다
		if (handler instanceof ResourceHttpRequestHandler) {
			return;
		}

		TransactionIDHolder.clear();
	}
}
