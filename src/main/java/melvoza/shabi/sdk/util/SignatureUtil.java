/*
 * Signs a parameter map with HMAC-SHA256. The values are ordered by key and joined with single
 * spaces, then keyed with the secret and rendered as lowercase hex. createSignature is the only
 * public entry point, and it runs createHmac and then bytesToHexString.
 */
package melvoza.shabi.sdk.util;

import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtil {
    private static final String HMAC_SHA256 = "HmacSHA256";  // algorithm
    private static final String CHARSET = "UTF-8";

    public static String createSignature(Map<String, String> map,
                                         String privateKey) {
        // TreeMap sorts the keys, so {b:"2", a:"1"} signs "1 2" regardless of the input order. The
        // keys themselves are not signed.
        Map<String, String> sorted = new TreeMap<String, String>(map);
        int cnt = 0;
        StringBuilder sb = new StringBuilder();
        for (String key : sorted.keySet()) {
            if (cnt>0) { sb.append(" "); }
            sb.append(sorted.get(key));
            cnt++;
        }
        return createHmac(privateKey, sb.toString());
    }


    /**
     * Hmac処理を行う
     *
     * @param privateKey   　秘密鍵
     * @param data 署名対象データ
     * @return 16進数のHmac値
     */
    private static String createHmac(String privateKey, String data) {

        // A null, empty or whitespace-only key returns "" instead of a signature.
        if (StringUtil.isEmpty(privateKey)) return "";

        try {
            // keyを生成
            SecretKeySpec secretKey = new SecretKeySpec(
                    privateKey.getBytes(CHARSET), HMAC_SHA256);

            Mac mac = Mac.getInstance(HMAC_SHA256);
            mac.init(secretKey);

            byte[] digest = mac.doFinal(data.getBytes(CHARSET));
            return bytesToHexString(digest);
        } catch (Exception e) {
            // Checked failures such as a missing algorithm or a bad key surface as unchecked
            // exceptions.
            throw new RuntimeException(e);
        }
    }
    private static String bytesToHexString(byte[] bytes) {

        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // A negative byte is formatted unsigned, so (byte)-1 gives "ff". Each byte yields two
            // characters, so a 32-byte digest becomes 64 characters.
            sb.append(String.format("%02x", b));
        }

        return sb.toString();
    }
}
