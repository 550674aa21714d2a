/*
 * Describes an audio item placed on a page: a preview, an id and a target string on top of the
 * index and bounds kept by Overlay, and it builds an AudioOverlayView when asked. It can cross
 * Android component boundaries as a Parcelable. The private Parcel constructor and writeToParcel
 * must keep the same field order, with the superclass part first.
 */
package com.jalnodor.app.model.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.views.AudioOverlayView;
import com.jalnodor.app.model.Bounds;

public class AudioOverlay extends Overlay implements Parcelable {

    @SuppressWarnings("unused")
    public static final String TYPE = "audio";

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AudioOverlay> CREATOR = new Parcelable.Creator<AudioOverlay>() {
        @Override
        public AudioOverlay createFromParcel(Parcel in) {
            return new AudioOverlay(in);
        }

        @Override
        public AudioOverlay[] newArray(int size) {
            return new AudioOverlay[size];
        }
    };

    private final String preview;
    private final String audioOverlayId;
    private final String target;

    public AudioOverlay(int index,
                        Bounds bounds,
                        String preview,
                        String audioOverlayId,
                        String target) {

        super(index, bounds);
        this.preview = preview;
        this.audioOverlayId = audioOverlayId;
        this.target = target;
    }

    /**
     * Reads preview, audioOverlayId and target in exactly the order writeToParcel writes them,
     * after super(in) has consumed the superclass part; reordering either side would shift every
     * value.
     */
    private AudioOverlay(Parcel in) {
        super(in);
        preview = in.readString();
        audioOverlayId = in.readString();
        target = in.readString();
    }

    public String getPreview() {
        return preview;
    }

    public String getAudioOverlayId() {
        return audioOverlayId;
    }

    public String getTarget() {
        return target;
    }

    @Override
    public View createOverlayView(Context context, IssueActivity parent) {
        return new AudioOverlayView(context, this, basePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(preview);
        dest.writeString(audioOverlayId);
        dest.writeString(target);
    }
}
