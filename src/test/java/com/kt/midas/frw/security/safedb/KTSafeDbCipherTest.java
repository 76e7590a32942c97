/*
 * Builds KTSafeDbCipher with a mock environment carrying the given active profiles and checks
 * three things: two-way encryption round-trips, password hashing is repeatable and
 * input-sensitive, and initialization under the "noagent" profile fails with
 * IllegalStateException.
 */
package com.kt.midas.frw.security.safedb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.springframework.mock.env.MockEnvironment;

public class KTSafeDbCipherTest {

	/**
	 * The environment must be set before afterPropertiesSet, because initialization runs inside
	 * that call.
	 */
	private KTSafeDbCipher cipher(String... profiles) throws Exception {
		MockEnvironment environment = new MockEnvironment();
		environment.setActiveProfiles(profiles);
		KTSafeDbCipher cipher = new KTSafeDbCipher();
		cipher.setEnvironment(environment);
		cipher.afterPropertiesSet();
		return cipher;
	}

	@Test
	public void twoWayRoundTripAndOneWayPassword() throws Exception {
		KTSafeDbCipher cipher = cipher();
		String encrypted = cipher.encrypt("9001011234567");
		assertNotEquals("9001011234567", encrypted);
		assertEquals("9001011234567", cipher.decrypt(encrypted));
		// Equal input must always give equal output, so stored passwords can be compared by
		// re-encrypting.
		assertEquals(cipher.encryptPassword("pw!"), cipher.encryptPassword("pw!"));
		assertNotEquals(cipher.encryptPassword("pw!"), cipher.encryptPassword("pw?"));
	}

	@Test(expected = IllegalStateException.class)
	public void configWithoutAgentFailsLogin() throws Exception {
		cipher("noagent");
	}
}
