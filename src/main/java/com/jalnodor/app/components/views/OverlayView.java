/*
 * Holds the scope values "page", "section" and "all"; the private constructor blocks instances.
 */
package com.jalnodor.app.components.views;

public abstract class OverlayView {

    public static final String CONTENT_PAGE = "page";
    public static final String CONTENT_SECTION = "section";
    public static final String CONTENT_ALL = "all";

    private OverlayView() {}

}
