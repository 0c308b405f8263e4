package com.evdevia.pvpclient.utils;

import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.SharedPreferences_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app language and its strings, from the config's application section: languages
 * ([{code, name}]), defaultLanguage, rtlLanguages, rtlEnabled and strings ({code: {text: translation}}).
 */
@EBean(scope = EBean.Scope.Singleton)
public class PvpLocalizationHelper {
    public static final String PREFS_KEY_USER_LANGUAGE = "userLanguage";

    @Pref
    SharedPreferences_ sharedPreferences;

    @Bean
    PvpHelper pvpHelper;

    /**
     * The text in the current language, or the text itself when there is no translation.
     */
    public String localizedString(String key) {
        Object strings = pvpHelper.getConfig().application.get("strings");
        if (strings instanceof Map) {
            Object languageStrings = ((Map) strings).get(getLanguage());
            if (languageStrings instanceof Map && ((Map) languageStrings).get(key) != null) {
                return ((Map) languageStrings).get(key).toString();
            }
        }
        return key;
    }

    public Locale getLocale() {
        return new Locale(getLanguage());
    }

    public boolean isRtl() {
        Object rtlLanguages = pvpHelper.getConfig().application.get("rtlLanguages");
        return rtlLanguages instanceof List && ((List) rtlLanguages).contains(getLanguage());
    }

    public boolean isRtlEnabled() {
        return Boolean.TRUE.equals(pvpHelper.getConfig().application.get("rtlEnabled")) || sharedPreferences.rtlEnabled().get();
    }

    /**
     * The codes of the config's languages, in config order.
     */
    public List<String> availableLanguages() {
        List<String> codes = new ArrayList<>();
        for (Map language : languages()) {
            if (language.get("code") != null) {
                codes.add(language.get("code").toString());
            }
        }
        return codes;
    }

    /**
     * The language the user chose, else the config's default, else the preferences' default.
     */
    public String getLanguage() {
        String language = sharedPreferences.currentLanguage().get();
        if (language.length() > 0) {
            return language;
        }
        Object defaultLanguage = pvpHelper.getConfig().application.get("defaultLanguage");
        if (defaultLanguage != null && defaultLanguage.toString().length() > 0) {
            return defaultLanguage.toString();
        }
        return sharedPreferences.defaultLanguage().get();
    }

    public String getLanguageName() {
        return getLanguageName(getLanguage());
    }

    /**
     * The config's name of the language, or the code when the config does not list it.
     */
    public String getLanguageName(String code) {
        for (Map language : languages()) {
            if (code != null && code.equals(language.get("code")) && language.get("name") != null) {
                return language.get("name").toString();
            }
        }
        return code;
    }

    public void setLanguage(String code) {
        sharedPreferences.currentLanguage().put(code);
    }

    private List<Map> languages() {
        List<Map> languages = new ArrayList<>();
        Object configLanguages = pvpHelper.getConfig().application.get("languages");
        if (configLanguages instanceof List) {
            for (Object language : (List) configLanguages) {
                if (language instanceof Map) {
                    languages.add((Map) language);
                }
            }
        }
        return languages;
    }
}
