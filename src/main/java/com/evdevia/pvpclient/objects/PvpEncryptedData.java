/*
 * Wraps one or more maps as encrypted strings in data, keeping input order, using the helper
 * obtained for the given context. Each constructor encrypts at once, so data is complete when
 * construction returns.
 */
package com.evdevia.pvpclient.objects;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.evdevia.pvpclient.utils.PvpEncryptionHelper;
import com.evdevia.pvpclient.utils.PvpEncryptionHelper_;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpEncryptedData implements Serializable {
    private PvpEncryptionHelper encryptionHelper;

    public List<String> data = new ArrayList<>();

    public PvpEncryptedData(Context context, HashMap object) {
        this.encryptionHelper = PvpEncryptionHelper_.getInstance_(context);
        this.data.add(this.encryptionHelper.encrypt(object));
    }

    /**
     * An empty list leaves data empty; a null list throws when the loop starts.
     */
    public PvpEncryptedData(Context context, List<HashMap> objects) {
        this.encryptionHelper = PvpEncryptionHelper_.getInstance_(context);
        for (HashMap object : objects) {
            this.data.add(this.encryptionHelper.encrypt(object));
        }
    }
}
