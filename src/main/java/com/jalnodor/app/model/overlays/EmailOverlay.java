/*
 * Models an email item placed on a page, keeping a preview, a subject and a target string
 * alongside the index and bounds held by Overlay. createOverlayView hands this object and the
 * inherited basePath to EmailOverlayView. The private Parcel constructor reads preview, subject
 * and target in the same order writeToParcel writes them, after the superclass data.
 */
package com.jalnodor.app.model.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.views.EmailOverlayView;
import com.jalnodor.app.model.Bounds;

public class EmailOverlay extends Overlay implements Parcelable {

    @SuppressWarnings("unused")
    public static final String TYPE = "email";

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<EmailOverlay> CREATOR = new Parcelable.Creator<EmailOverlay>() {
        @Override
        public EmailOverlay createFromParcel(Parcel in) {
            return new EmailOverlay(in);
        }

        @Override
        public EmailOverlay[] newArray(int size) {
            return new EmailOverlay[size];
        }
    };

    private final String preview;
    private final String subject;
    private final String target;

    public EmailOverlay(int index,
                        Bounds bounds,
                        String preview,
                        String subject,
                        String target) {
        super(index, bounds);
        this.preview = preview;
        this.subject = subject;
        this.target = target;
    }

    private EmailOverlay(Parcel in) {
        super(in);
        preview = in.readString();
        subject = in.readString();
        target = in.readString();
    }

    public String getPreview() {
        return preview;
    }

    public String getSubject() {
        return subject;
    }

    public String getTarget() {
        return target;
    }

    @Override
    public View createOverlayView(Context context, IssueActivity parent) {
        // Ignores the parent activity; only the context, this overlay and basePath reach the view.
        return new EmailOverlayView(context, this, basePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part must be written first, because the private constructor calls
        // super(in) before it reads the three strings.
        super.writeToParcel(dest, flags);
        dest.writeString(preview);
        dest.writeString(subject);
        dest.writeString(target);
    }
}
