/*
 * Initech SafeDB SDK 대체(stand-in) 클래스: 실제 SDK는 SafeDB Agent와 통신하지만,
 * 이 클래스는 설정 파일의 키로 JDK 암호화(양방향 AES/GCM, 단방향 SHA-256)를 직접 수행한다.
 */
package com.initech.safedb;

import com.initech.safedb.sdk.exception.SafeDBSDKException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 설정 파일(Properties XML 형식: agent.list, cipher.key)을 읽어 컬럼 정책별로 암호화/복호화한다.
 */
public class SimpleSafeDB {

	/** 단방향(digest) 정책 컬럼 */
	private static final String ONE_WAY_COLUMN = "KT_PASSWORD_NO";
	private static final int IV_LENGTH = 12;

	private final SafeDBConfigMgr configMgr;
	private final SecretKeySpec key;
	private final SecureRandom random = new SecureRandom();

	private SimpleSafeDB(SafeDBConfigMgr configMgr) {
		this.configMgr = configMgr;
		this.key = new SecretKeySpec(Arrays.copyOf(sha256(configMgr.cipherKey.getBytes(StandardCharsets.UTF_8)), 16), "AES");
	}

	/**
	 * @param configPath 설정 파일 URL 문자열 (file: 또는 jar:)
	 * @return 설정을 읽은 SimpleSafeDB
	 */
	public static SimpleSafeDB getInstance(String configPath) {
		Properties config = new Properties();
		try (InputStream in = new URL(configPath).openStream()) {
			config.loadFromXML(in);
		} catch (IOException e) {
			throw new IllegalArgumentException("SafeDB 설정 파일을 읽을 수 없습니다: " + configPath, e);
		}
		return new SimpleSafeDB(new SafeDBConfigMgr(config));
	}

	public SafeDBConfigMgr getSafeDBConfigMgr() {
		return configMgr;
	}

	/**
	 * 설정에 Agent가 하나 이상 있으면 로그인에 성공한다.
	 * @return 로그인 결과
	 */
	public boolean login() {
		configMgr.loginCheck = !configMgr.getAgentList().isEmpty();
		return configMgr.loginCheck;
	}

	public byte[] encrypt(String userName, String tableName, String columnName, byte[] plainBytes) throws SafeDBSDKException {
		if (ONE_WAY_COLUMN.equals(columnName)) {
			return sha256(plainBytes);
		}
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(iv);
		try {
			byte[] body = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plainBytes);
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
			System.arraycopy(body, 0, out, IV_LENGTH, body.length);
			return out;
		} catch (GeneralSecurityException e) {
			throw new SafeDBSDKException("암호화 실패: " + columnName, e);
		}
	}

	public byte[] decrypt(String userName, String tableName, String columnName, byte[] encryptedBytes) throws SafeDBSDKException {
		if (ONE_WAY_COLUMN.equals(columnName)) {
			throw new SafeDBSDKException("단방향 정책은 복호화할 수 없습니다: " + columnName, null);
		}
		if (encryptedBytes == null || encryptedBytes.length <= IV_LENGTH) {
			throw new SafeDBSDKException("암호문이 아닙니다: " + columnName, null);
		}
		try {
			return cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(encryptedBytes, IV_LENGTH))
					.doFinal(encryptedBytes, IV_LENGTH, encryptedBytes.length - IV_LENGTH);
		} catch (GeneralSecurityException e) {
			throw new SafeDBSDKException("복호화 실패: " + columnName, e);
		}
	}

	private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, key, new GCMParameterSpec(128, iv));
		return cipher;
	}

	private static byte[] sha256(byte[] bytes) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(bytes);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
