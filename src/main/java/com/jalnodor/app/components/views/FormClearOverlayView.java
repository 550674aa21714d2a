/*
 * Provides a plain layout used as a click target that resets form overlays in a scope set by the
 * overlay's content. "page" resets this page, "section" resets every page of this page's section,
 * and "all" resets every page of every section in the issue. Checkboxes and text fields are reset
 * in the model first. Then the fragment is asked to refresh its overlay views so they show the
 * cleared values.
 */
package com.jalnodor.app.components.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnodor.app.fragment.PageFragment;
import com.jalnodor.app.model.Page;
import com.jalnodor.app.model.Section;
import com.jalnodor.app.model.overlays.FormCheckboxOverlay;
import com.jalnodor.app.model.overlays.FormClearOverlay;
import com.jalnodor.app.model.overlays.FormTextAreaOverlay;
import com.jalnodor.app.model.overlays.FormTextFieldOverlay;
import com.jalnodor.app.model.overlays.Overlay;

import java.util.List;

public class FormClearOverlayView extends LinearLayout {

    public FormClearOverlayView(Context context, final FormClearOverlay overlay, final PageFragment fragment, final Page page) {
        super(context);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other content value resets nothing but still refreshes the views; a null
                // content would throw here.
                if (overlay.getContent().equals("page")) {
                    clearPageOverlays(page.getOverlayList());
                } else if (overlay.getContent().equals("section")) {
                    for (Page pageSection: page.getSection().getPageList()) {
                        clearPageOverlays(pageSection.getOverlayList());
                    }
                } else if (overlay.getContent().equals("all")) {
                    for (Section pageAll: page.getSection().getIssue().getSections()) {
                        for (Page pageAllPages: pageAll.getPageList()) {
                            clearPageOverlays(pageAllPages.getOverlayList());
                        }
                    }
                }
                fragment.updateOverlayViews();
            }
        });

    }

    /**
     * Resets each checkbox, text area or text field overlay in the list and skips every other
     * overlay type; an empty list does nothing.
     */
    private void clearPageOverlays(List<Overlay> overlayList) {
          for (Overlay overlay: overlayList) {
              if (overlay instanceof FormCheckboxOverlay) {
                  ((FormCheckboxOverlay) overlay).resetCheckbox();
              } else if (overlay instanceof FormTextAreaOverlay) {
                  ((FormTextAreaOverlay) overlay).resetText();
              } else if (overlay instanceof FormTextFieldOverlay) {
                  ((FormTextFieldOverlay) overlay).resetText();
              }
          }
    }

}
