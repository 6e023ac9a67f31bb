/*
 * Signs order content with an RSA private key given as Base64 PKCS8 and returns the signature
 * Base64-encoded. Any failure is logged and comes back as null instead of an exception.
 */
package com.garlaren.pintuan.Aplay;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名：RSA（SHA1withRSA），私钥为 Base64 的 PKCS8，签名结果 Base64。
 */
public class SignUtils {

    private static final String ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /** @return Base64 签名；私钥为空或无效时返回 null */
    public static String sign(String content, String privateKey) {
        try {
            // Malformed Base64 raises IllegalArgumentException and a bad key raises
            // GeneralSecurityException; both are caught below.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(key);
            // The content is signed as UTF-8 bytes, so whoever verifies it must use the same
            // encoding.
            signature.update(content.getBytes(Charset.forName("UTF-8")));
            // NO_WRAP leaves no line breaks in the signature string.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
