/*
 * Checks that SignatureUtil signs parameter values in the order of their names, whatever order the
 * map holds them in.
 */
package melvoza.shabi.sdk.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SignatureUtilTest {

	@Test
	public void signsTheValuesSortedByParameterName() {
		Map<String, String> params = new HashMap<>();
		params.put("userAgent", "UA 1");
		params.put("random", "r1");
		params.put("appCode", "app");
		// HMAC-SHA256 of "app r1 UA 1" keyed with "key"
		assertEquals("c269bfd3871d9f394d34549e4717a5e60a6d2f7d4482c0b3deb76baf2467435d",
				SignatureUtil.createSignature(params, "key"));
		// An empty key yields an empty string instead of a signature.
		assertEquals("", SignatureUtil.createSignature(params, ""));
	}
}
