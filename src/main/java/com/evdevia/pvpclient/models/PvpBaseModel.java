/*
 * Shared base for the REST models. Once its fields are injected, init reads a server base URL from
 * the app's manifest meta-data, points the REST service at it, records it in preferences and
 * refreshes the helper's user agent. Subclasses reuse the injected context, restService,
 * sharedPreferences and pvpHelper. They build paging JSON with pager and map response nodes with
 * parseOne.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.evdevia.pvpclient.services.PvpRestService;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.RestClientException;

@EBean(scope = EBean.Scope.Singleton)
public class PvpBaseModel {
    @RootContext
    Context context;

    @RestService
    PvpRestService restService;

    @Pref
    SharedPreferences_ sharedPreferences;

    @Bean
    PvpHelper pvpHelper;

    @AfterInject
    void init() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the app declares none. The resulting exception lands in the
            // catch below, and every later step is skipped, including the user-agent update.
            String serverBaseUrl = appInfo.metaData.getString("com.evdevia.pvpclient.pvpServerBaseUrl");
            // A missing or empty value leaves both the REST service's current root URL and the
            // stored preference unchanged.
            if (serverBaseUrl != null && serverBaseUrl.length() > 0) {
                restService.setRootUrl(serverBaseUrl);
                sharedPreferences.pvpServerBaseUrl().put(serverBaseUrl);
            }
            pvpHelper.updateUserAgent();
        } catch (Exception e) {
        }
    }

    /**
     * Re-applies the manifest URL, so a base URL set earlier through PvpConfigModel.initConfig is
     * replaced whenever the meta-data holds one.
     */
    public void reload() {
        init();
    }

    /**
     * pager(2) gives a string such as {"pageIndex":2,"pageSize":30}. The page size is fixed, and
     * an empty string is returned if building the object fails.
     */
    public String pager(int pageIndex) {
        JSONObject pagerObj = new JSONObject();
        try {
            pagerObj.put("pageIndex", pageIndex);
            pagerObj.put("pageSize", 30);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return pagerObj.toString();

    }

    /**
     * Maps one answered object; a missing or unreadable one is reported like a failed call.
     */
    <T> T parseOne(JsonNode node, Class<T> type) {
        ObjectMapper mapper = new ObjectMapper();
        // Fields the target class does not declare are ignored instead of failing the mapping.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        T object = null;
        try {
            object = mapper.treeToValue(node, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (object == null) {
            throw new RestClientException("No " + type.getSimpleName() + " in the answer");
        }
        return object;
    }
}
