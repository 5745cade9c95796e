/*
 * Checks that toCsv gives an empty string without a site id. With one, it joins nine URL-encoded
 * fields with commas: a space becomes +, a comma %2C, an ampersand %26, and non-ASCII characters
 * their UTF-8 bytes.
 */
package jp.co.dalrizo.fox.ad.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RequestParamsTest {

	@Test
	public void toCsvEncodesEachFieldAndIsEmptyWithoutSiteId() {
		RequestParams params = new RequestParams();
		params.setUid("u 1,2");
		assertEquals("", params.toCsv());

		params.setSiteId("1234");
		params.setOsName("Android");
		params.setModel("Nexus 5");
		params.setAppVersion("1.0&β");
		assertEquals("1234,u+1%2C2,Android,Nexus+5,,1.0%26%CE%B2,,,", params.toCsv());
	}
}
