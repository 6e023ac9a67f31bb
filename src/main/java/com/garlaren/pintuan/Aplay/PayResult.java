/*
 * Pulls resultStatus and result out of an Alipay synchronous pay result made of key={value}
 * entries joined by ';'. A missing key leaves its getter returning null.
 */
package com.garlaren.pintuan.Aplay;

/**
 * 支付宝同步支付结果，形如 resultStatus={9000};result={...};memo={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
    }

    /** key={value} 的 value；value 里可以有 ';'，以 "};" 或最后一个 '}' 结束 */
    private static String valueOf(String raw, String key) {
        String prefix = key + "={";
        int start = -1;
        for (int i = raw.indexOf(prefix); i >= 0; i = raw.indexOf(prefix, i + 1)) {
            // A match counts only at the start of the string or right after ';', so a key such as
            // xresultStatus={...} is not taken.
            if (i == 0 || raw.charAt(i - 1) == ';') {
                start = i + prefix.length();
                break;
            }
        }
        if (start < 0) {
            return null;
        }
        // Example: resultStatus={9000};result={a;b};memo={} gives 9000, because the value ends at
        // the first "};" after its start.
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        // If the only '}' lies before start, the value runs to the end of the string.
        return end < start ? raw.substring(start) : raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
