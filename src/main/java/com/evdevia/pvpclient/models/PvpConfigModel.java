/*
 * Points the REST service at a server base URL, stores that URL in preferences, then loads the
 * server's config. The config goes to pvpHelper, and its user key string is kept, with success or
 * failure reported through an optional callback. The shorter initConfig overloads supply a fixed
 * default URL, the same default pvpServerBaseUrl has in preferences, and a null callback.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpConfig;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.springframework.web.client.RestClientException;

@EBean(scope = EBean.Scope.Singleton)
public class PvpConfigModel extends PvpBaseModel {

    public PvpConfigModel() {
        super();
    }

    @Background
    public void initConfig() {
        String defaultServerBaseUrl = "https://demo.media-host.example";
        initConfig(defaultServerBaseUrl);
    }

    @Background
    public void initConfig(String serverBaseUrl) {
        initConfig(serverBaseUrl, null);
    }

    @Background
    public void initConfig(String serverBaseUrl, PvpConfigModelCallback callback) {
        // The root URL has to be set before getConfig, whose request path is relative to it.
        sharedPreferences.pvpServerBaseUrl().put(serverBaseUrl);
        restService.setRootUrl(serverBaseUrl);
        getConfig(callback);
    }

    @Background
    public void getConfig(PvpConfigModelCallback callback) {
        try {
            restService.getRootUrl();
            PvpConfig pvpConfig = PvpConfig.parseFromJsonNode(restService.get("config").get("config"));
            // A null config is turned into an exception so it takes the same failure path as a
            // failed request.
            if (pvpConfig != null) {
                pvpHelper.setConfig(pvpConfig);
                // The stored ks is replaced only by a non-empty value, so an empty userKs keeps
                // the previous one.
                if( pvpConfig.userKs != null && pvpConfig.userKs.length() > 0){
                    sharedPreferences.ks().put(pvpConfig.userKs);
                }

                if (pvpConfig.analytics != null && pvpConfig.analytics.get("panda") != null) {
                }
            } else {
                throw new RestClientException("No config retrieved from server");
            }

            if (callback != null) {
                callback.configRequestSuccess();
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.configRequestFail();
            }
        }
    }

}
