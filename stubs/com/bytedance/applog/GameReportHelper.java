// Stand-in for the ByteDance AppLog SDK's game event helper: each call becomes an AppLog event
// (register, log_in, purchase) with the parameter names the real helper uses.
package com.bytedance.applog;

import org.json.JSONObject;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        try {
            AppLog.onEventV3("register", new JSONObject().put("method", method).put("is_success", isSuccess));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        try {
            AppLog.onEventV3("log_in", new JSONObject().put("method", method).put("is_success", isSuccess));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        try {
            JSONObject params = new JSONObject()
                    .put("content_type", contentType)
                    .put("content_name", contentName)
                    .put("content_id", contentId)
                    .put("content_num", contentNumber)
                    .put("payment_channel", paymentChannel)
                    .put("currency", currency)
                    .put("is_success", isSuccess)
                    .put("currency_amount", currencyAmount);
            AppLog.onEventV3("purchase", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
