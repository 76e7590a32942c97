package com.kt.midas.frw.security.safedb;

import com.initech.safedb.SimpleSafeDB;
import com.initech.safedb.sdk.exception.SafeDBSDKException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * <pre>
 * 1. 논리 타입명	: 암호화/복호화를 처리하는 모듈 - KTSafeDbCipher.java
 * 2. 용어 설명 		: SafeDB SDK에서 암호화/복호화를 처리하는 클래스
 * 3. 기타(Package구조)
 *
 * [SafeDBMap_config_xxx.xml]
 * 활성 profile별로 classpath의 /config/SafeDBMap_config_{profile}.xml 파일을 사용한다. (profile이 없으면 local)
 * </pre>
 */
public class KTSafeDbCipher implements InitializingBean {

	private static final Logger LOG = LoggerFactory.getLogger(KTSafeDbCipher.class);

	private static final String SAFEDB_USER_NAME = "SAFEDB";
	private static final String SAFEDB_TABLE_NAME = SAFEDB_USER_NAME + ".POLICY";
	public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

	private SimpleSafeDB safedb;
	private String safeDbPpropertyFilePath;

	@Autowired
	private Environment environment;

	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	public void setSafeDbPpropertyFilePath(String safeDbPpropertyFilePath) {
		this.safeDbPpropertyFilePath = safeDbPpropertyFilePath;
	}

	/**
	 * 해당 bean 생성시 동적인 설정을 갖기 위해 InitializingBean을 implements하여, 본 메소드를 Override하여
	 * 재정의합니다.
	 */
	@Override
	public void afterPropertiesSet() throws IOException {
		Assert.notNull(environment);
		String[] currentProfiles = environment.getActiveProfiles();
		String currentProfile = (currentProfiles != null && currentProfiles.length > 0)
				? (StringUtils.hasText(currentProfiles[0])) ? currentProfiles[0] : "local"
				: "local";

		/* profile에 따라서 property파일 경로를 할당시킨다. */
		String safeDbConfigPath = "/config/SafeDBMap_config_" + currentProfile + ".xml";
		Resource resource = new ClassPathResource(safeDbConfigPath);
		safeDbPpropertyFilePath = resource.getURI().toString();
		if (LOG.isInfoEnabled()) {
			LOG.info(">>> [initializing] : [profile:{}, propertyFilePath:{}]"
					, currentProfile
					, safeDbPpropertyFilePath
				);
		}

		safedb = getSafeDbObject();
	}

	private SimpleSafeDB getSafeDbObject() {
		SimpleSafeDB safeDbObject = SimpleSafeDB.getInstance(safeDbPpropertyFilePath);
		/* SafeDB초기 설정값 Agent 개별 설정 확인 */
		if (LOG.isDebugEnabled()) {
			List agentList = safeDbObject.getSafeDBConfigMgr().getAgentList();
			LOG.debug(" ");
			LOG.debug(">>>> [START] safeDbObject agentList :[{}] ------------------------", agentList == null ? "null" : String.valueOf(agentList.size()));
			if (agentList != null) {
				for (int i = 0; i < agentList.size(); i++) {
					LOG.debug(">>>>>> [{}]", agentList.get(i));
				}
			}
			LOG.debug(">>>> [END] safedb agentList ------------------------");
			LOG.debug(" "); 
		}

		/* SafeDB Agent Connection 체크 */
		safedbLoginCheck(safeDbObject);

		return safeDbObject;
	}

	private boolean safedbLoginCheck(SimpleSafeDB safedb) {
		/*
		 * SimpleSafeDB 객체를 로그인 한다.
		 */
		boolean loginCheckResult = safedb.login();
		/*
		 * 로그인 실패 시 Agent 최종 연결 상태를 확인한다.
		 */
		if (!loginCheckResult)
			loginCheckResult = safedb.getSafeDBConfigMgr().isLoginCheck();

		if (!loginCheckResult) {
			if (LOG.isErrorEnabled()) {
				LOG.error("###############################################################");
				LOG.error("##### SimpleSafeDB LOGIN FAIL. loginResult = [{}]. Agent의 동작 상태를 확인하세요."
						, loginCheckResult);
				LOG.error("###############################################################");
			}
			throw new IllegalStateException("safedbLoginCheck result is false. Check Agent status.");
		}

		if (LOG.isInfoEnabled()) {
			LOG.info(">>> [safedbLoginCheck] [loginCheckResult:{}]", loginCheckResult);
		}
		return loginCheckResult;
	}

	/**
	 * Method는 SafeDB를 이용해서 암호화를 수행한다.
	 * 
	 * @param plainText 암호화할 문자열
	 * @return 암호화된 문자열
	 * @throws SafeDBSDKException
	 */
	public String encrypt(String plainText) throws SafeDBSDKException {
		return encrypt(plainText, DEFAULT_CHARSET);
	}

	/**
	 * Method는 SafeDB를 이용해서 암호화를 수행한다.
	 * 
	 * @param plainText 암호화할 문자열
	 * @param charset   Encoding할 Charset
	 * @return 암호화된 결과를 Base64 인코딩한 문자열
	 * @throws SafeDBSDKException
	 */
	public String encrypt(String plainText, Charset charset) throws SafeDBSDKException {
		return base64Encode(encrypt(plainText.getBytes(charset)));
	}

	public byte[] encrypt(byte[] plainBytes) throws SafeDBSDKException {
		return encrypt(KTSafeDbPolicy.KT_IDENTITY_NO.name(), plainBytes);
	}

	/**
	 * Method는 SafeDB를 이용해서 password 암호화를 수행한다.
	 * 
	 * @param plainText 암호화할 문자열
	 * @return 암호화된 문자열
	 * @throws SafeDBSDKException
	 */
	public String encryptPassword(String plainText) throws SafeDBSDKException {
		return encryptPassword(plainText, DEFAULT_CHARSET);
	}

	/**
	 * Method는 SafeDB를 이용해서 password 암호화를 수행한다.
	 * 
	 * @param plainText 암호화할 문자열
	 * @param charset   Encoding할 Charset
	 * @return 암호화된 결과를 Base64 인코딩한 문자열
	 * @throws SafeDBSDKException
	 */
	public String encryptPassword(String plainText, Charset charset) throws SafeDBSDKException {
		return base64Encode(encryptPassword(plainText.getBytes(charset)));
	}

	/**
	 * Method는 SafeDB를 이용해서 password 암호화를 수행한다.
	 * 
	 * @param plainBytes 암호화할 Byte
	 * @return 암호화된 Byte
	 * @throws SafeDBSDKException
	 */
	public byte[] encryptPassword(byte[] plainBytes) throws SafeDBSDKException {
		return encrypt(KTSafeDbPolicy.KT_PASSWORD_NO.name(), plainBytes);
	}

	/*
	 * SAFEDB.POLICY 테이블의 주어진 컬럼명 정책으로 암호화한다.
	 */
	public byte[] encrypt(String columnName, byte[] plainBytes) throws SafeDBSDKException {
		return encrypt(SAFEDB_USER_NAME, SAFEDB_TABLE_NAME, columnName, plainBytes);
	}

	/**
	 * 암호화를 수행한다.
	 * 
	 * @param userName   database user name
	 * @param tableName  테이블이름
	 * @param columnName 컬럼이름
	 * @param plainBytes 암호화할 Byte
	 * @return 암호화된 Byte
	 * @throws SafeDBSDKException
	 */
	private byte[] encrypt(String userName, String tableName, String columnName, byte[] plainBytes) throws SafeDBSDKException {
		return safedb.encrypt(userName, tableName, columnName, plainBytes);
	}

	/**
	 * Method는 SafeDB를 이용해서 복호화를 수행한다.
	 * 
	 * @param encryptedString 복호화할 문자열
	 * @return 복호화된 문자열
	 * @throws SafeDBSDKException
	 */
	public String decrypt(String encryptedString) throws SafeDBSDKException {
		return decrypt(encryptedString, DEFAULT_CHARSET);
	}
	
	/**
	 * Method는 SafeDB를 이용해서 복호화를 수행한다.
	 * 
	 * @param encryptedString 복호화할 문자열
	 * @param charset         Encoding할 Charset
	 * @return 복호화된 문자열
	 * @throws SafeDBSDKException
	 */
	public String decrypt(String encryptedString, Charset charset) throws SafeDBSDKException {
		return new String(decrypt(base64Decode(encryptedString.getBytes(charset))), charset);
	}

	public byte[] decrypt(byte[] encryptedBytes) throws SafeDBSDKException {
		return decrypt(KTSafeDbPolicy.KT_IDENTITY_NO.name(), encryptedBytes);
	}

	/*
	 * SAFEDB.POLICY 테이블의 주어진 컬럼명 정책으로 복호화한다.
	 */
	public byte[] decrypt(String columnName, byte[] encryptedBytes) throws SafeDBSDKException {
		return decrypt(SAFEDB_USER_NAME, SAFEDB_TABLE_NAME, columnName, encryptedBytes);
	}

	/**
	 * Method는 암호화된 Byte의 복호화를 수행한다.
	 * 
	 * @param userName       database user name
	 * @param tableName      table name
	 * @param columnName     column name
	 * @param encryptedBytes 암호화된 Byte
	 * @return 복호화된 Byte
	 * @throws SafeDBSDKException
	 */
	private byte[] decrypt(String userName, String tableName, String columnName, byte[] encryptedBytes) throws SafeDBSDKException {
		return safedb.decrypt(userName, tableName, columnName, encryptedBytes);
	}

	public String base64Encode(byte[] binaryData) {
		return Base64.encodeBase64String(binaryData);
	}

	public byte[] base64Decode(byte[] base64String) {
		return Base64.decodeBase64(base64String);
	}

	public static void main(String[] args) throws IOException, SafeDBSDKException {
		if (LOG.isInfoEnabled())
			LOG.info(">> KT Default Policy : [{}]", KTSafeDbPolicy.KT_IDENTITY_NO.name());

		AnnotationConfigWebApplicationContext rootContext = new AnnotationConfigWebApplicationContext();
		rootContext.getEnvironment().setActiveProfiles(new String[] { "local" });

		KTSafeDbCipher cipher = new KTSafeDbCipher();
		cipher.setEnvironment(rootContext.getEnvironment());

		cipher.afterPropertiesSet();

		String plainText = "!bluAotu37";
		if (LOG.isInfoEnabled())
			LOG.info(">> plainText : [{}]", plainText);
		
		String encText = cipher.encrypt(plainText);
		if (LOG.isInfoEnabled())
			LOG.info(">> encText : [{}]", encText);
		
		String decText = cipher.decrypt(encText);
		if (LOG.isInfoEnabled())
			LOG.info(">> decText : [{}]", decText);

		String plainText2 = "!bluAotu37";
		if (LOG.isInfoEnabled())
			LOG.info(">> plainText2 : [{}]", plainText2);
		
		String signText2 = cipher.encryptPassword(plainText2);
		if (LOG.isInfoEnabled())
			LOG.info(">> signText2 : [{}]", signText2);
		
		String signText3 = cipher.encryptPassword(plainText2);
		if (LOG.isInfoEnabled())
			LOG.info(">> signText3 : [{}]", signText3);
			
		rootContext.close();
	}
}
