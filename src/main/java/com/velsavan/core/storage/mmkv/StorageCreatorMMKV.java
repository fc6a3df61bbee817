/*
 * StorageCreator that returns MMKV stores, which implement SharedPreferences, so callers use them
 * like ordinary preferences.
 */
package com.velsavan.core.storage.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;
import com.velsavan.core.storage.StorageCreator;

/**
 * Stores backed by MMKV, one per name.
 */
public class StorageCreatorMMKV implements StorageCreator {
    @Override
    public SharedPreferences createInstance(String name, Context context) {
        // MMKV must be initialized before mmkvWithID is called; this runs on every call.
        MMKV.initialize(context);
        return MMKV.mmkvWithID(name);
    }
}
