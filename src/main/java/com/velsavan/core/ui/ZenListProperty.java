/*
 * Immutable value holder for a debug row's texts and its button action.
 */
package com.velsavan.core.ui;

/**
 * One row of a debug list: a title, a detail line and a button that runs onClick.
 */
public class ZenListProperty {
    public final String title;
    public final String detail;
    public final String buttonTitle;
    /**
     * Run when the row's button is tapped; ZenCallable describes its arguments.
     */
    public final ZenCallable onClick;

    public ZenListProperty(String title, String detail, String buttonTitle, ZenCallable onClick) {
        this.title = title;
        this.detail = detail;
        this.buttonTitle = buttonTitle;
        this.onClick = onClick;
    }
}
