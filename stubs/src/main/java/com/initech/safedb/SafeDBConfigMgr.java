/*
 * Initech SafeDB SDK 대체(stand-in) 클래스: 실제 SDK는 어떤 저장소에서도 받을 수 없어 KTSafeDbCipher가 쓰는 멤버만 둔다.
 */
package com.initech.safedb;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * SafeDB 설정(Agent 목록, 암호화 키)과 마지막 로그인 결과를 갖는 설정 관리자
 */
public class SafeDBConfigMgr {

	private final List<String> agentList = new ArrayList<String>();
	final String cipherKey;
	boolean loginCheck;

	SafeDBConfigMgr(Properties config) {
		for (String agent : config.getProperty("agent.list", "").split(",")) {
			if (!agent.trim().isEmpty()) {
				agentList.add(agent.trim());
			}
		}
		cipherKey = config.getProperty("cipher.key", "");
	}

	/**
	 * @return 설정된 Agent 목록
	 */
	public List<String> getAgentList() {
		return agentList;
	}

	/**
	 * @return 마지막 로그인 결과
	 */
	public boolean isLoginCheck() {
		return loginCheck;
	}
}
