/*
 * Parses the map from an Alipay authorization call into its status and, from the &-separated
 * result string, the result_code and auth_code values. The constructor does all the work once.
 * Each field stays null when the map, an entry or a key is missing.
 */
package com.garlaren.pintuan.Aplay;

import java.util.Map;

/**
 * 支付宝授权结果：resultStatus、memo 和 result，result 里是 & 分隔的 key=value（result_code、auth_code 等）。
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;

    /**
     * @param rawResult      授权接口返回的 Map
     * @param removeBrackets 值两边带 {} 时去掉
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves every field null.
        if (rawResult == null) {
            return;
        }
        resultStatus = strip(rawResult.get("resultStatus"), removeBrackets);
        result = strip(rawResult.get("result"), removeBrackets);
        if (result == null) {
            return;
        }
        // Example: a=1&result_code=200&auth_code=xyz gives resultCode 200 and authCode xyz. Pieces
        // without '=' are skipped, and a repeated key keeps its last value.
        for (String pair : result.split("&")) {
            // Only the first '=' splits the pair, so a value may itself contain '='.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = unquote(pair.substring(eq + 1));
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    private static String strip(String value, boolean removeBrackets) {
        // Braces are stripped only when both are present, so "{x" is returned unchanged.
        if (value != null && removeBrackets && value.startsWith("{") && value.endsWith("}")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    private static String unquote(String value) {
        // The length check keeps a lone quote from counting as both the opening and the closing
        // quote.
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
