/*
 * Marks a tappable region on a page that points at another item through targetId, adding only that
 * string to Overlay's index and bounds. It is the only overlay here whose view also receives the
 * parent IssueActivity. Parcel order is the superclass part, then targetId.
 */
package com.jalnodor.app.model.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.views.HitAreaOverlayView;
import com.jalnodor.app.model.Bounds;

public class HitAreaOverlay extends Overlay implements Parcelable {

    public static final Parcelable.Creator<HitAreaOverlay> CREATOR = new Parcelable.Creator<HitAreaOverlay>() {
        @Override
        public HitAreaOverlay createFromParcel(Parcel in) {
            return new HitAreaOverlay(in);
        }

        @Override
        public HitAreaOverlay[] newArray(int size) {
            return new HitAreaOverlay[size];
        }
    };


    /**
     * Equals Integer.MAX_VALUE, the largest int, so no other int z-order value can be higher.
     */
    public static final int Z_INDEX = 2147483647;

    private final String targetId;

    public HitAreaOverlay(int index, Bounds bounds, String targetId) {
        super(index, bounds);
        this.targetId = targetId;
    }

    private HitAreaOverlay(Parcel in) {
        super(in);
        targetId = in.readString();
    }

    public String getTargetId() {
        return targetId;
    }

    @Override
    public View createOverlayView(Context context, IssueActivity parent) {
        // Passes the activity on together with this overlay; no basePath is given to this view.
        return new HitAreaOverlayView(context, parent, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(targetId);
    }
}
