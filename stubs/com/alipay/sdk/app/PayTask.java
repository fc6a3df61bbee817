package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing stand-in for the Alipay SDK's PayTask (not served by any registry). No payment is made:
 * payV2 answers unpaid (resultStatus 6001, cancelled) unless a test's own call to answerForTest
 * gave the next answer.
 */
public class PayTask {
    private static Map<String, String> testAnswer;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer the next payV2 call gives. */
    public static void answerForTest(Map<String, String> answer) {
        testAnswer = answer;
    }

    /**
     * Ignores orderInfo and showLoading, unlike Alipay's payV2, which pays the order given.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = testAnswer;
        testAnswer = null;
        if (result == null) {
            result = new HashMap<String, String>();
            result.put("resultStatus", "6001");
            result.put("memo", "not paid");
        }
        return result;
    }
}
