package com.kt.midas.frw.exception;

/**
 * 메시지 코드와 메시지 파라미터를 갖는 예외의 부모 클래스
 *
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String code;
	private final Object[] params;

	/**
	 * @param code 메시지 코드 (마지막 '.' 뒤는 HTTP status)
	 * @param params 메시지 파라미터
	 */
	public BaseException(String code, Object... params) {
		super(code);
		this.code = code;
		this.params = params;
	}

	public String getCode() {
		return code;
	}

	public Object[] getParams() {
		return params;
	}
}
