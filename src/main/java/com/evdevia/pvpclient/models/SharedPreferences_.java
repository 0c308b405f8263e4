/*
 * Typed access to one private Android preference file named "SharedPreferences". Each accessor
 * returns a field bound to a fixed key and default: it reads the stored value, or the default
 * while the key is absent, and writes new values. edit() returns SharedPreferencesEditor_, whose
 * methods target the same keys so several changes can be chained and stored together. Key strings
 * and defaults mirror the SharedPreferences interface and must stay in step with it.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class SharedPreferences_
        extends SharedPreferencesHelper {

    public SharedPreferences_(Context context) {
        // MODE_PRIVATE limits the file to this app. Every instance opened under the same name
        // shares the stored values, so the separate SharedPreferences_ objects built in each init_
        // see each other's writes.
        super(context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE));
    }

    /**
     * Each call creates a new editor, and its changes are not stored until that editor is applied.
     */
    public SharedPreferencesEditor_ edit() {
        return new SharedPreferencesEditor_(getSharedPreferences());
    }

    /**
     * Holds the ks value that PvpConfigModel.getConfig writes from a non-empty config userKs; it
     * is empty by default.
     */
    public StringPrefField ks() {
        return stringField("ks", "");
    }

    public StringPrefField token() {
        return stringField("token", "");
    }

    public StringPrefField loggedInUserId() {
        return stringField("loggedInUserId", "");
    }

    public StringPrefField currentUser() {
        return stringField("currentUser", "");
    }

    /**
     * A long field, so reading it gives 0 until an offset has been stored.
     */
    public LongPrefField serverTimeOffset() {
        return longField("serverTimeOffset", 0);
    }

    public BooleanPrefField serverTimeOffsetEnabled() {
        return booleanField("serverTimeOffsetEnabled", false);
    }

    public StringPrefField currentCountry() {
        return stringField("currentCountry", "");
    }

    public StringPrefField loggedInUserPass() {
        return stringField("loggedInUserPass", "");
    }

    public BooleanPrefField isLoggedIn() {
        return booleanField("isLoggedIn", false);
    }

    /**
     * Written by PvpBaseModel.init and PvpConfigModel.initConfig; until one of them stores a
     * value, the fixed default URL is returned.
     */
    public StringPrefField pvpServerBaseUrl() {
        return stringField("pvpServerBaseUrl", "https://demo.media-host.example");
    }

    public StringPrefField pvpServerConfigStr() {
        return stringField("pvpServerConfigStr", "");
    }

    public BooleanPrefField debugEnabled() {
        return booleanField("debugEnabled", false);
    }

    public StringPrefField currentLanguage() {
        return stringField("currentLanguage", "");
    }

    /**
     * The only string key whose default is not empty: "en".
     */
    public StringPrefField defaultLanguage() {
        return stringField("defaultLanguage", "en");
    }

    public BooleanPrefField rtlEnabled() {
        return booleanField("rtlEnabled", false);
    }

    public BooleanPrefField hasVisitedApp() {
        return booleanField("hasVisitedApp", false);
    }

    public StringPrefField purchasesSharedSecret() {
        return stringField("purchasesSharedSecret", "");
    }

    /**
     * Editor over the same file. Its fields take no defaults because they only write, and each
     * write returns this editor so calls can be chained before apply.
     */
    public static final class SharedPreferencesEditor_
            extends EditorHelper<SharedPreferencesEditor_> {

        SharedPreferencesEditor_(android.content.SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Key strings here must match those in the outer accessors, or an edit lands under a
         * different key than the one read.
         */
        public StringPrefEditorField<SharedPreferencesEditor_> ks() {
            return stringField("ks");
        }

        public StringPrefEditorField<SharedPreferencesEditor_> token() {
            return stringField("token");
        }

        public StringPrefEditorField<SharedPreferencesEditor_> loggedInUserId() {
            return stringField("loggedInUserId");
        }

        public StringPrefEditorField<SharedPreferencesEditor_> currentUser() {
            return stringField("currentUser");
        }

        public LongPrefEditorField<SharedPreferencesEditor_> serverTimeOffset() {
            return longField("serverTimeOffset");
        }

        public BooleanPrefEditorField<SharedPreferencesEditor_> serverTimeOffsetEnabled() {
            return booleanField("serverTimeOffsetEnabled");
        }

        public StringPrefEditorField<SharedPreferencesEditor_> currentCountry() {
            return stringField("currentCountry");
        }

        public StringPrefEditorField<SharedPreferencesEditor_> loggedInUserPass() {
            return stringField("loggedInUserPass");
        }

        public BooleanPrefEditorField<SharedPreferencesEditor_> isLoggedIn() {
            return booleanField("isLoggedIn");
        }

        public StringPrefEditorField<SharedPreferencesEditor_> pvpServerBaseUrl() {
            return stringField("pvpServerBaseUrl");
        }

        public StringPrefEditorField<SharedPreferencesEditor_> pvpServerConfigStr() {
            return stringField("pvpServerConfigStr");
        }

        public BooleanPrefEditorField<SharedPreferencesEditor_> debugEnabled() {
            return booleanField("debugEnabled");
        }

        public StringPrefEditorField<SharedPreferencesEditor_> currentLanguage() {
            return stringField("currentLanguage");
        }

        public StringPrefEditorField<SharedPreferencesEditor_> defaultLanguage() {
            return stringField("defaultLanguage");
        }

        public BooleanPrefEditorField<SharedPreferencesEditor_> rtlEnabled() {
            return booleanField("rtlEnabled");
        }

        public BooleanPrefEditorField<SharedPreferencesEditor_> hasVisitedApp() {
            return booleanField("hasVisitedApp");
        }

        public StringPrefEditorField<SharedPreferencesEditor_> purchasesSharedSecret() {
            return stringField("purchasesSharedSecret");
        }

    }
}
