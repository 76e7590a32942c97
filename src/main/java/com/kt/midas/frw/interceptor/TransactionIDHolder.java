package com.kt.midas.frw.interceptor;

import java.util.UUID;

/**
 * 트랜젝션 ID 저장 유틸 클래스
 *
 */
public final class TransactionIDHolder {
	static ThreadLocal<UUID> txId = new ThreadLocal<UUID>();
	
	protected TransactionIDHolder() {}
	
	/**
	 * UUID 생성
	 */
	public static void generate() {
		txId.set(UUID.randomUUID());
	}
	
	/**
	 * UUID return
	 * @return uuid or ""
	 */
	public static String get() {
		if (txId != null && txId.get() != null) {
				return txId.get().toString();
		}
		
		return "";
	}
	
	public static void clear() {
		txId.remove();
	}
}
