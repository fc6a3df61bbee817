/*
 * Every callback carries the dialog's htmlPath, so one listener can serve several dialogs; action
 * keys and viewed URLs arrive as plain strings.
 */
package com.velsavan.core;

/**
 * Hears what happens in the HTML dialog shown for htmlPath.
 */
public interface ZenHTMLListener {
    void onHTMLDialogShow(String htmlPath);

    void onHTMLDialogAction(String htmlPath, String key);

    void onHTMLDialogLinkViewed(String htmlPath, String url);

    void onHTMLDialogClose(String htmlPath);
}
