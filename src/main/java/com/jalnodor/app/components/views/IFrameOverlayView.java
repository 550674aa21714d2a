/*
 * Embeds a web page: a WebView with JavaScript enabled loads the overlay's target URL at
 * construction, and over-scroll effects show only when the content can scroll.
 */
package com.jalnodor.app.components.views;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnodor.app.model.overlays.IFrameOverlay;

public class IFrameOverlayView extends WebView {

    public IFrameOverlayView(Context context, IFrameOverlay overlay) {
        super(context);
        this.setWebViewClient(new IFrameWebViewClient());
        this.getSettings().setJavaScriptEnabled(true);
        this.setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
        this.loadUrl(overlay.getTarget());
    }

    // keeps followed links inside this view instead of opening a browser
    private class IFrameWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true marks the URL as handled, so only this loadUrl runs.
            view.loadUrl(url);
            return true;
        }
    }

}
