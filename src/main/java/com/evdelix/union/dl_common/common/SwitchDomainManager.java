/*
 * Keeps a process-wide list of alternate domains. requestMultipleUrl fetches a JSON object holding
 * a "domain" array of url/host entries and a "switch" flag, rebuilds the list from it and saves
 * the raw JSON in shared preferences. initDomain rebuilds the same list and flag from that saved
 * copy, so it only finds data after a fetch succeeded on an earlier run. Both paths clear the list
 * before filling it, so the latest source wins.
 */
package com.evdelix.union.dl_common.common;

import android.content.Context;

import com.evdelix.union.dl_common.bean.DomainBean;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.union.dl_common.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchDomainManager {
    private Context mContext;
    /**
     * Filled by both loaders; each entry holds a url and, when the entry has one, a host.
     */
    private ArrayList<DomainBean> payDomainList = new ArrayList<>();
    private static SwitchDomainManager sInstance;
    private static String EVDELIX_AGENT_DOMAIN_KEY = "evdelix_agent_domain_key";
    private static String MULTIPLE_DOMAIN_SWITCH = "multiple_domain_switch";
    /**
     * Static and public, so the value from the last successful parse can be read without the
     * instance; it starts as true.
     */
    public static boolean multipleDomainSwitch = true;

    private SwitchDomainManager() {}

    /**
     * Creates the single instance lazily on the first call.
     */
    public static SwitchDomainManager getInstance() {
        if (sInstance == null) {
            sInstance = new SwitchDomainManager();
        }
        return sInstance;
    }

    public void requestMultipleUrl(final Context context) {
        mContext = context;
        Map<String, Object> param = new HashMap<>();
        RequestManager.request("https://domain-service.example/v1/multipleDomain", param, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    try {
                        JSONArray domainArray = result.optJSONArray("domain");
                        // optBoolean yields false when the "switch" key is missing, so the flag
                        // turns off in that case.
                        multipleDomainSwitch = result.optBoolean("switch");
                        payDomainList.clear();
                        for (int i = 0; i < domainArray.length(); i++) {
                            DomainBean domainBean = new DomainBean();
                            JSONObject urlObj = domainArray.getJSONObject(i);
                            String url = urlObj.optString("url");
                            domainBean.setUrl(url);
                            // The test runs on the whole serialized entry, so either a "host" key
                            // or any value containing that word passes; optString then gives an
                            // empty string if no such key exists.
                            if (urlObj.toString().contains("host")) {
                                domainBean.setHost(urlObj.optString("host"));
                            }
                            payDomainList.add(domainBean);
                        }
                        LogUtil.d("保存的url:" + result.toString());
                        // The full response is saved rather than the parsed list, so initDomain
                        // can parse the same text again on a later start.
                        SPUtil.putString(context, EVDELIX_AGENT_DOMAIN_KEY, result.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(int code, String error) {
                LogUtil.d("reportRoleData " + error);
            }
        });
    }

    public void initDomain(Context context) {
        // The MULTIPLE_DOMAIN_SWITCH preference is only a starting value; a stored response that
        // parses overrides it below.
        multipleDomainSwitch = SPUtil.getBoolean(context, MULTIPLE_DOMAIN_SWITCH, multipleDomainSwitch);
        String domainStr = SPUtil.getString(context, EVDELIX_AGENT_DOMAIN_KEY);
        try {
            // If the stored text is not valid JSON, the JSONException skips the rebuild, so the
            // list keeps its earlier contents and the flag keeps its preference value.
            JSONObject jsonObject = new JSONObject(domainStr);
            JSONArray domainArray = jsonObject.optJSONArray("domain");
            multipleDomainSwitch = jsonObject.optBoolean("switch");
            payDomainList.clear();
            for (int i = 0; i < domainArray.length(); i++) {
                DomainBean domainBean = new DomainBean();
                JSONObject urlObj = domainArray.getJSONObject(i);
                String url = urlObj.optString("url");
                domainBean.setUrl(url);
                if (urlObj.toString().contains("host")) {
                    domainBean.setHost(urlObj.optString("host"));
                }
                payDomainList.add(domainBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("读取备用域名： " + domainStr);
    }
}
