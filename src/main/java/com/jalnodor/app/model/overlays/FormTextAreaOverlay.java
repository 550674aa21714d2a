/*
 * Holds one multi-line form input on a page: its fixed settings (placeholder, id, input name,
 * maximum length and text colour) and the current text, which starts as the placeholder. Callers
 * read and update the text through getText and setText, and resetText puts the placeholder back,
 * so a cleared field shows the placeholder rather than an empty string. All six values, the
 * current text included, are parcelled, so typed input survives a parcel round trip.
 */
package com.jalnodor.app.model.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.views.FormTextAreaOverlayView;
import com.jalnodor.app.model.Bounds;

public class FormTextAreaOverlay extends Overlay implements Parcelable {

    @SuppressWarnings("unused")
    public static final String TYPE = "textarea";

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FormTextAreaOverlay> CREATOR = new Parcelable.Creator<FormTextAreaOverlay>() {
        @Override
        public FormTextAreaOverlay createFromParcel(Parcel in) {
            return new FormTextAreaOverlay(in);
        }

        @Override
        public FormTextAreaOverlay[] newArray(int size) {
            return new FormTextAreaOverlay[size];
        }
    };


    private final String placeholder;
    private final String textAreaId;
    private final String inputName;
    /**
     * Only stored and exposed here; setText accepts a string of any length, so any limit has to be
     * applied by whoever calls setText.
     */
    private final int maxCharLength;
    private final String textColor;
    /**
     * The empty-string initializer is always replaced: the public constructor sets text to
     * placeholder and the Parcel constructor reads the saved value.
     */
    private String text = "";

    /**
     * The parameter order (textColor, maxCharLength, inputName, textAreaId, placeholder) differs
     * from FormTextFieldOverlay's constructor, so arguments cannot be copied across between the
     * two.
     */
    public FormTextAreaOverlay(int index,
                               Bounds bounds,
                               String textColor,
                               int maxCharLength,
                               String inputName,
                               String textAreaId,
                               String placeholder) {
        super(index, bounds);
        this.textColor = textColor;
        this.maxCharLength = maxCharLength;
        this.inputName = inputName;
        this.textAreaId = textAreaId;
        this.placeholder = placeholder;
        // A new area shows its placeholder as its first text; for example placeholder "Your
        // message" makes getText() return "Your message" until setText is called.
        this.text = placeholder;
    }

    private FormTextAreaOverlay(Parcel in) {
        super(in);
        placeholder = in.readString();
        textAreaId = in.readString();
        inputName = in.readString();
        maxCharLength = in.readInt();
        textColor = in.readString();
        text = in.readString();
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getTextAreaId() {
        return textAreaId;
    }

    public String getInputName() {
        return inputName;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getMaxCharLength() {
        return maxCharLength;
    }

    @Override
    public View createOverlayView(Context context, IssueActivity parent) {
        // Unlike FormTextFieldOverlay, this view also receives the inherited basePath.
        return new FormTextAreaOverlayView(context, this, basePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(placeholder);
        dest.writeString(textAreaId);
        dest.writeString(inputName);
        dest.writeInt(maxCharLength);
        dest.writeString(textColor);
        dest.writeString(text);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void resetText(){
        this.text = placeholder;
    }
}
