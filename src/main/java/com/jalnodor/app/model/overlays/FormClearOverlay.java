/*
 * Represents a page control that clears form input, holding content and recipient strings next to
 * Overlay's index and bounds. It needs a PageFragment from outside: setFragment must be called
 * before createOverlayView, because the fragment and the inherited page go straight into
 * FormClearOverlayView. The fragment is not written to the parcel, so an overlay rebuilt from a
 * Parcel has a null fragment until it is set again.
 */
package com.jalnodor.app.model.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.views.FormClearOverlayView;
import com.jalnodor.app.fragment.PageFragment;
import com.jalnodor.app.model.Bounds;

public class FormClearOverlay extends Overlay {

    @SuppressWarnings("unused")
    public static final String TYPE = "clear_forms";

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FormClearOverlay> CREATOR = new Parcelable.Creator<FormClearOverlay>() {
        @Override
        public FormClearOverlay createFromParcel(Parcel in) {
            return new FormClearOverlay(in);
        }

        @Override
        public FormClearOverlay[] newArray(int size) {
            return new FormClearOverlay[size];
        }
    };

    /**
     * A runtime link kept outside the parcelled state; it stays null unless setFragment is called.
     */
    private PageFragment fragment;

    private final String content;
    private final String recipient;

    public FormClearOverlay(int index,
                            Bounds bounds,
                            String content,
                            String recipient) {
        super(index, bounds);
        this.content = content;
        this.recipient = recipient;
    }

    private FormClearOverlay(Parcel in) {
        super(in);
        content = in.readString();
        recipient = in.readString();
    }

    public String getContent() {
        return content;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setFragment(PageFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public View createOverlayView(Context context, IssueActivity activity) {
        return new FormClearOverlayView(context, this, fragment, page);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeString(recipient);
    }
}
