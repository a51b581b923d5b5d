// Stand-in for the Ipaynow payment plugin's result (com.ipaynow.plugin): respCode 00 success,
// 01 failed (errorCode), 02 cancelled, 03 unknown.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;

    @Override
    public String toString() {
        return "respCode=" + respCode + ", errorCode=" + errorCode + ", respMsg=" + respMsg;
    }
}
