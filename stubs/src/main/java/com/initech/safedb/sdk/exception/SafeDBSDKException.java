/*
 * Initech SafeDB SDK 대체(stand-in) 클래스: 실제 SDK는 어떤 저장소에서도 받을 수 없어 KTSafeDbCipher가 쓰는 멤버만 둔다.
 */
package com.initech.safedb.sdk.exception;

/**
 * 암호화/복호화 실패를 알리는 예외
 */
public class SafeDBSDKException extends Exception {

	private static final long serialVersionUID = 1L;

	public SafeDBSDKException(String message, Throwable cause) {
		super(message, cause);
	}
}
