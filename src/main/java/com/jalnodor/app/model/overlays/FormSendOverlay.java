/*
 * Represents a page control that sends form input, keeping content and a recipient alongside the
 * index and bounds from Overlay. Like FormClearOverlay it relies on a PageFragment supplied
 * through setFragment before createOverlayView runs. That fragment is left out of the parcel, so
 * an overlay rebuilt from a Parcel must have it set again. Parcel order is content then
 * formRecipient on both sides.
 */
package com.jalnodor.app.model.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.views.FormSendOverlayView;
import com.jalnodor.app.fragment.PageFragment;
import com.jalnodor.app.model.Bounds;

public class FormSendOverlay extends Overlay implements Parcelable {

    @SuppressWarnings("unused")
    public static final String TYPE = "send_forms";

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FormSendOverlay> CREATOR = new Parcelable.Creator<FormSendOverlay>() {
        @Override
        public FormSendOverlay createFromParcel(Parcel in) {
            return new FormSendOverlay(in);
        }

        @Override
        public FormSendOverlay[] newArray(int size) {
            return new FormSendOverlay[size];
        }
    };

    private final String content;
    private final String formRecipient;
    /**
     * Not final and not parcelled; getFragment returns null until setFragment has been called on
     * this instance.
     */
    private PageFragment fragment;

    public FormSendOverlay(int index,
                           Bounds bounds,
                           String content,
                           String formRecipient) {
        super(index, bounds);
        this.content = content;
        this.formRecipient = formRecipient;
    }

    private FormSendOverlay(Parcel in) {
        super(in);
        content = in.readString();
        formRecipient = in.readString();
    }

    public String getContent() {
        return content;
    }

    public String getFormRecipient() {
        return formRecipient;
    }

    public PageFragment getFragment() {
        return fragment;
    }

    public void setFragment(PageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View createOverlayView(Context context, IssueActivity activity) {
        // The argument order here is page then fragment, the reverse of the call in
        // FormClearOverlay; each view constructor sets its own order.
        return new FormSendOverlayView(context, this, page, fragment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeString(formRecipient);
    }
}
