/*
 * Turns exceptions from Spring MVC handlers into a failure model and sets the HTTP status. The
 * model holds retcode "FAIL", a localized message, the message code, the transaction id and an
 * empty data map. The status is the number after the last dot of the message code, so
 * "CMN.SYS_0002.400" gives 400. When that is not a number it falls back to defaultStatusCode, and
 * forceDefaultStatus overrides it in every case. ServletException and client-abort exceptions
 * return null, so resolvers later in the order handle them.
 */
package com.kt.midas.frw.exception;

import com.kt.midas.frw.interceptor.TransactionIDHolder;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.core.Ordered;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

public class ClipRestExceptionResolver implements HandlerExceptionResolver, Ordered {

	private static final Logger LOG = LoggerFactory.getLogger(ClipRestExceptionResolver.class);
	private static final String RES_CODE_KEY = "retcode";
	private static final String RES_MSG_KEY = "retmsg";
	private static final String RES_DATA_KEY = "data";
	private static final String RES_TXID_KEY = "txId";
	/**
	 * Used when a code suffix is not numeric, for exceptions no branch matches, and for every
	 * response when forceDefaultStatus is true.
	 */
	int defaultStatusCode;
	boolean forceDefaultStatus;
	
	@Autowired
	MessageSourceAccessor messageSourceAccessor;

	int order;
	
	public void setOrder(int order){
		this.order = order;
	}
	
	@Override
	public int getOrder() {
		return order;
	}

	public int getDefaultStatusCode() {
		return defaultStatusCode;
	}

	public void setDefaultStatusCode(int defaultStatusCode) {
		this.defaultStatusCode = defaultStatusCode;
	}

	public boolean isForceDefaultStatus() {
		return forceDefaultStatus;
	}

	public void setForceDefaultStatus(boolean forceDefaultStatus) {
		this.forceDefaultStatus = forceDefaultStatus;
	}


	@Override
	public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
		boolean isErrorLogging = false;
		ModelAndView mv = null;
		int status = this.defaultStatusCode;
		
		// A missing request parameter uses code CMN.SYS_0002.400, with the parameter name as the
		// message argument, and so gets status 400.
		if(ex instanceof MissingServletRequestParameterException){
			MissingServletRequestParameterException me = (MissingServletRequestParameterException)ex;
			String code = "CMN.SYS_0002.400";
			mv = handleMessageException(code, messageSourceAccessor.getMessage(code, new String[]{me.getParameterName()},request.getLocale()));
			// Takes the text after the last dot: "CMN.SYS_0002.400" becomes "400", then 400. A
			// non-numeric suffix falls back to defaultStatusCode.
			if(code.indexOf('.') > 0){
				code = code.substring(code.lastIndexOf('.')+1);
				try{
					status = Integer.parseInt(code);
				}catch(Exception e){
					status = this.defaultStatusCode;
				}
			}
		}else if(ex instanceof HttpMessageNotReadableException){
			String code = "CMN.SYS_0003.400";
			mv = handleMessageException(code, messageSourceAccessor.getMessage(code, (Object[]) null,request.getLocale()));
			// JSON데이터에 오류가 있는 경우 400 status로 반환한다.
			if(code.indexOf('.') >= 1){
				try{
					code = code.substring(code.lastIndexOf('.')+1);
					status = Integer.parseInt(code);
				}catch(Exception e){
					status = this.defaultStatusCode;
					if (LOG.isDebugEnabled()) {
						LOG.debug("code parser Exception caught. code={}", code, e);
					}
				}
			}
		}else if(ex instanceof MessageException){
			MessageException me = (MessageException)ex;
			
			// Codes come from the application. A code with no dot leaves the status at
			// defaultStatusCode.
			String code = me.getCode();
			mv = handleMessageException(code, messageSourceAccessor.getMessage(code, me.getParams(), request.getLocale()));
			if(code.indexOf('.') > 0){
				code = code.substring(code.lastIndexOf('.')+1);
				try{
					status = Integer.parseInt(code);
				}catch(Exception e){
					status = this.defaultStatusCode;
				}
			}
			
			// 4xx 요청 오류인 경우 에러 로그를 남기지 않는다.
			if(!"CMN.SYS_0001.401".equals(code) && (status < 400 || status >= 500)){
				isErrorLogging  = true;
			}else{
				isErrorLogging  = false;
			}
		}else if(ex instanceof ServletException){
			// Returning null lets the next resolver in order handle the exception.
			return null;
		}else if("ClientAbortException".equals(ex.getClass().getSimpleName())){
			return null;
		}else {
			// Any other exception is logged as an error and answered with CMN.SYS_0001.500, yet
			// the status stays defaultStatusCode rather than 500.
			isErrorLogging  = true;
			mv = handleMessageException("CMN.SYS_0001.500", messageSourceAccessor.getMessage("CMN.SYS_0001.500", (Object[]) null,request.getLocale()));
		}
		
		if(this.forceDefaultStatus){
			status = this.defaultStatusCode;
		}
		
		response.setStatus(status);
		// Every path reaching here has a non-null mv, since the null cases returned early. Passing
		// ex as the extra last argument makes SLF4J log its stack trace.
		if(isErrorLogging){
			if(LOG.isErrorEnabled()){
				LOG.error("Returned exception message : status({}), {}-{}:{}", status, mv.getModel().get(RES_TXID_KEY), mv.getModel().get(RES_CODE_KEY), mv.getModel().get(RES_MSG_KEY), ex);
			}
		}else{
			if(LOG.isDebugEnabled()){
				LOG.debug("Returned exception message : status({}), {}-{}:{}", status, mv.getModel().get(RES_TXID_KEY), mv.getModel().get(RES_CODE_KEY), mv.getModel().get(RES_MSG_KEY), ex);
			}
		}
		
		return mv;
	}

	
	/**
	 * retcode is always "FAIL", and the specific message code goes under "code". txId is whatever
	 * TransactionIDHolder.get() holds at this point.
	 */
	private ModelAndView handleMessageException(String code, String retmsg){
		ModelAndView mv = new ModelAndView();
		mv.addObject(RES_CODE_KEY, "FAIL");
		mv.addObject(RES_MSG_KEY, retmsg);
		mv.addObject("code", code);
		mv.addObject(RES_TXID_KEY, TransactionIDHolder.get());
		mv.addObject(RES_DATA_KEY, new HashMap<String, Object>());
		return mv;
	}
}
