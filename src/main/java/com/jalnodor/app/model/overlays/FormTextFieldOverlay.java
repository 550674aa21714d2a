/*
 * Holds one single-line form input on a page with its placeholder, id, input name, maximum length,
 * text colour and current text. The text begins equal to the placeholder, changes through setText
 * and returns to the placeholder on resetText. It is parcelled along with the fixed settings, so a
 * restored overlay keeps what was typed. createOverlayView passes only the context and this object
 * to FormTextFieldOverlayView.
 */
package com.jalnodor.app.model.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.views.FormTextFieldOverlayView;
import com.jalnodor.app.model.Bounds;

public class FormTextFieldOverlay extends Overlay implements Parcelable {

    @SuppressWarnings("unused")
    public static final String TYPE = "textfield";

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FormTextFieldOverlay> CREATOR = new Parcelable.Creator<FormTextFieldOverlay>() {
        @Override
        public FormTextFieldOverlay createFromParcel(Parcel in) {
            return new FormTextFieldOverlay(in);
        }

        @Override
        public FormTextFieldOverlay[] newArray(int size) {
            return new FormTextFieldOverlay[size];
        }
    };

    private final String placeholder;
    private final String textFieldId;
    /**
     * Only stored and exposed here; setText does not trim the text or check it against this value.
     */
    private final int maxCharLength;
    private final String textColor;
    private final String inputName;
    private String text = "";

    /**
     * Parameter order is placeholder, textFieldId, inputName, maxCharLength, textColor; four of
     * these are Strings, so an argument in the wrong position compiles without any error.
     */
    public FormTextFieldOverlay(int index,
                                Bounds bounds,
                                String placeholder,
                                String textFieldId,
                                String inputName,
                                int maxCharLength,
                                String textColor) {

        super(index, bounds);
        this.placeholder = placeholder;
        this.textFieldId = textFieldId;
        this.inputName = inputName;
        this.maxCharLength = maxCharLength;
        this.textColor = textColor;
        // A new field shows its placeholder as its initial text, the same value resetText
        // restores; for example placeholder "Name" makes getText() return "Name" until setText is
        // called.
        this.text = placeholder;
    }

    /**
     * The read order must match writeToParcel exactly; maxCharLength sits between the strings, so
     * moving it on one side only would misread every later field.
     */
    private FormTextFieldOverlay(Parcel in) {
        super(in);
        placeholder = in.readString();
        textFieldId = in.readString();
        inputName = in.readString();
        maxCharLength = in.readInt();
        textColor = in.readString();
        text = in.readString();
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getTextFieldId() {
        return textFieldId;
    }

    public int getMaxCharLength() {
        return maxCharLength;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getInputName() {
        return inputName;
    }

    @Override
    public View createOverlayView(Context context, IssueActivity parent) {
        return new FormTextFieldOverlayView(context, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(placeholder);
        dest.writeString(textFieldId);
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
