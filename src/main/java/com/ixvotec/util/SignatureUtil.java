package com.ixvotec.util;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests to the share and gift servers: an HMAC over the method and the full URL.
 */
public class SignatureUtil {
    private static final String ALGORITHM = "HmacSHA1";
    private static final String SIGN_KEY = "whitetile2_share_sign";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public enum HttpMethod {
        GET("GET"),
        PUT("PUT");

        private final String methodName;

        HttpMethod(String methodName) {
            this.methodName = methodName;
        }

        public String getMethodName() {
            return methodName;
        }
    }

    /**
     * The signature of a request, as lower-case hex: the same method and URL (query included)
     * always give the same value.
     */
    public static String sign(HttpMethod m, String url) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(UTF_8), ALGORITHM));
            byte[] sig = mac.doFinal((m.getMethodName() + "&" + url).getBytes(UTF_8));
            return MD5Util.toHex(sig);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
