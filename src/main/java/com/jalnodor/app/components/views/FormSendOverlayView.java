/*
 * Collects the values of form overlays in a scope set by the overlay's content ("page", "section"
 * or "all") and submits them on click. Each click rebuilds the list of label/value pairs page by
 * page, in page and section order. That list goes to a new SendFormSubmissionAsyncTask together
 * with the form recipient, the app's label, the issue id and the fragment's API object, and the
 * task is started.
 */
package com.jalnodor.app.components.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnodor.app.components.LabelValuePair;
import com.jalnodor.app.components.SendFormSubmissionAsyncTask;
import com.jalnodor.app.fragment.PageFragment;
import com.jalnodor.app.model.Page;
import com.jalnodor.app.model.Section;
import com.jalnodor.app.model.overlays.FormCheckboxOverlay;
import com.jalnodor.app.model.overlays.FormSendOverlay;
import com.jalnodor.app.model.overlays.FormTextAreaOverlay;
import com.jalnodor.app.model.overlays.FormTextFieldOverlay;
import com.jalnodor.app.model.overlays.Overlay;

import java.util.ArrayList;
import java.util.List;

public class FormSendOverlayView extends LinearLayout {

    private List<LabelValuePair> labelValueList = new ArrayList<LabelValuePair>();

    public FormSendOverlayView(final Context context, final FormSendOverlay overlay, final Page page, final PageFragment fragment) {
        super(context);

        // The app name and issue id are read once here, so every later click reuses these values.
        final String appName = context.getString(context.getApplicationInfo().labelRes);
        final String issueId = String.valueOf(fragment.getIssueId());

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // start from an empty list so earlier submissions are not sent again
                labelValueList = new ArrayList<LabelValuePair>();
                if (overlay.getContent().equals("page")) {
                    labelValueList.addAll(buildList(page.getOverlayList()));
                } else if (overlay.getContent().equals("section")) {
                    for (Page pageSection: page.getSection().getPageList()) {
                        labelValueList.addAll(buildList(pageSection.getOverlayList()));
                    }
                } else if (overlay.getContent().equals("all")) {
                    for (Section pageAll: page.getSection().getIssue().getSections()) {
                        for (Page pageAllPages: pageAll.getPageList()) {
                            labelValueList.addAll(buildList(pageAllPages.getOverlayList()));
                        }
                    }
                }

                // The task is started even when the list is empty, as happens for an unmatched
                // content value.
                new SendFormSubmissionAsyncTask(
                        overlay.getFormRecipient(),
                        appName,
                        labelValueList,
                        issueId,
                        fragment.getJalnodorApi(),
                        context
                ).execute();
            }
        });
    }

    /**
     * Maps form overlays to pairs keyed by input name and keeps the list order. A checkbox gives
     * "YES" or "NO", text areas and fields give their text, and other overlays are skipped. For
     * example, a checked box named newsletter followed by a field named city holding Bonn yields
     * [(newsletter, YES), (city, Bonn)].
     */
    private List<LabelValuePair> buildList(List<Overlay> overlayList) {
        List<LabelValuePair> labelValueList = new ArrayList<LabelValuePair>();
        for (Overlay overlay: overlayList) {
            if (overlay instanceof FormCheckboxOverlay) {
                String checkedValue = ((FormCheckboxOverlay) overlay).isChecked() ? "YES" : "NO";
                labelValueList.add(new LabelValuePair(((FormCheckboxOverlay) overlay).getInputName(), checkedValue));
            } else if (overlay instanceof FormTextAreaOverlay) {
                labelValueList.add(new LabelValuePair(((FormTextAreaOverlay) overlay).getInputName(), ((FormTextAreaOverlay) overlay).getText()));
            } else if (overlay instanceof FormTextFieldOverlay) {
                labelValueList.add(new LabelValuePair(((FormTextFieldOverlay) overlay).getInputName(), ((FormTextFieldOverlay) overlay).getText()));
            }
        }
        return labelValueList;
    }

}
