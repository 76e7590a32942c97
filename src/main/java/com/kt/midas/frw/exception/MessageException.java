/*
 * An exception carrying a message code and its message arguments, both handed to BaseException.
 */
package com.kt.midas.frw.exception;

public class MessageException extends BaseException {

	private static final long serialVersionUID = 1198189898994758176L;

	public MessageException(String code, Object... params) {
		super(code, params);
	}

}
