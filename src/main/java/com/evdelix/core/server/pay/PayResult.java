/*
 * Parses Alipay's result string once, in the constructor, into three read-only values, each cut at
 * the start of the next key.
 */
package com.evdelix.core.server.pay;

import android.text.TextUtils;

/**
 * Alipay's result string: resultStatus={…};result={…};memo={…}. The result part is JSON and may
 * hold braces of its own, so each value runs up to the "};" that starts the next key.
 */
public class PayResult {
    private static final String[] KEYS = {"resultStatus", "result", "memo"};

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        // Null or empty input leaves all three values null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
        memo = getValue(rawResult, "memo");
    }

    private static String getValue(String raw, String key) {
        String prefix = key + "={";
        // A key counts only at the very start or right after a semicolon, so the same text inside
        // a JSON value is not taken for it.
        int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
        if (start < 0) {
            return null;
        }
        start = raw.indexOf(prefix, start) + prefix.length();
        // Without a following key, the value runs to the last brace. For
        // resultStatus={9000};result={{"a":1}};memo={ok} the result value stops at "};memo={" and
        // is {"a":1}.
        int end = raw.lastIndexOf('}');
        for (String next : KEYS) {
            int i = raw.indexOf("};" + next + "={", start);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return end < start ? null : raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
