/*
 * Keeps per-thread request data for one transaction, each item in its own ThreadLocal: service
 * parameters, a thrown exception, a return value, the client IP and a customer identifier. A value
 * set on one thread is visible only to getters on that same thread. Each getter returns null until
 * its setter has run there. clear removes all five.
 */
package com.kt.midas.frw.interceptor;

/**
 * 트랜젝션 동안 사용되는 Thread 변수 저장 유틸 클래스
 *
 */
final class RequestInfoHolder {
	
	static ThreadLocal<Object[]> params = new ThreadLocal<Object[]>();
	static ThreadLocal<Throwable> ex = new ThreadLocal<Throwable>();
	static ThreadLocal<Object> rtn = new ThreadLocal<Object>();
	static ThreadLocal<String> ip = new ThreadLocal<String>();
	static ThreadLocal<String> cust = new ThreadLocal<String>();

	/**
	 * Because the class is final, no subclass can use this protected constructor, so only code in
	 * this package can create instances.
	 */
	protected RequestInfoHolder() { }

	/* -------------------------------------------------------------------------
	 * 서비스 함수 파라미터 관련 
	 * ------------------------------------------------------------------------- */
	
	public static void setParameters(Object[] args) { 
		// Stores the array reference as given, so later changes to that array show up in
		// getParameters.
		params.set(args);
	}
	public static Object[] getParameters() { 
		return params.get();
	}
	
	/* -------------------------------------------------------------------------
	 * 함수 실행 에러 관련
	 * ------------------------------------------------------------------------- */

	public static void setException(Throwable t) {
		ex.set(t);
	}
	public static Throwable getException() { 
		return ex.get();
	}
	
	/* -------------------------------------------------------------------------
	 * 함수 리턴 값 관련
	 * ------------------------------------------------------------------------- */
	
	public static void setReturn(Object r) { 
		rtn.set(r);
	}
	public static Object getReturn() { 
		return rtn.get();
	}
	
	/* -------------------------------------------------------------------------
	 * 클라이언트 endpoint 주소 관련
	 * ------------------------------------------------------------------------- */
	
	public static void setRemoteIp(String ipAddr) { 
		ip.set(ipAddr);
	}
	public static String getRemoteIp() { 
		return ip.get();
	}
	
	/* -------------------------------------------------------------------------
	 * 고객 식별자 관련
	 * ------------------------------------------------------------------------- */
	
	public static void setCustId(String custId) { 
		cust.set(custId);
	}
	public static String getCustId() { 
		return cust.get();
	}
	
	public static void clear() { 
		// remove deletes each thread's entry rather than leaving stale values behind, so a reused
		// pooled thread starts empty.
		params.remove();
		ex.remove(); 
		rtn.remove();
		ip.remove();
		cust.remove();
	}
}
