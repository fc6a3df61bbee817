/*
 * Factory abstraction that gives modules a SharedPreferences-typed store without fixing what backs
 * it.
 */
package com.velsavan.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Makes the named key-value store a module keeps its settings in.
 */
public interface StorageCreator {
    SharedPreferences createInstance(String name, Context context);
}
