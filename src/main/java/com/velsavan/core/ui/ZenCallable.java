/*
 * Two-argument callback returning an Object, run by the buttons of debug list rows.
 */
package com.velsavan.core.ui;

/**
 * An action a debug list row runs; val1 is the clicked view.
 */
public interface ZenCallable {
    Object call(Object val1, Object val2);
}
