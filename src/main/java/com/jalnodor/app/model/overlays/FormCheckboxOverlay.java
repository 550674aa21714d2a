/*
 * Holds the state of one form checkbox on a page: its id, the input name and whether it is ticked.
 * Unlike the display-only overlays it carries a mutable isChecked flag, which callers change
 * through setChecked and clear through resetCheckbox. The flag travels in the parcel, so a
 * restored overlay keeps its tick. createOverlayView passes only the context and this object, with
 * no basePath.
 */
package com.jalnodor.app.model.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.views.FormCheckboxOverlayView;
import com.jalnodor.app.model.Bounds;

public class FormCheckboxOverlay extends Overlay implements Parcelable {

    @SuppressWarnings("unused")
    public static final String TYPE = "checkbox";


    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FormCheckboxOverlay> CREATOR = new Parcelable.Creator<FormCheckboxOverlay>() {
        @Override
        public FormCheckboxOverlay createFromParcel(Parcel in) {
            return new FormCheckboxOverlay(in);
        }

        @Override
        public FormCheckboxOverlay[] newArray(int size) {
            return new FormCheckboxOverlay[size];
        }
    };

    private final String checkBoxId;
    private final String inputName;
    /**
     * New overlays start unticked; the Parcel constructor replaces this with the saved value.
     */
    private boolean isChecked = false;


    public FormCheckboxOverlay(int index,
                               Bounds bounds,
                               String checkBoxId,
                               String inputName) {
        super(index, bounds);
        this.checkBoxId = checkBoxId;
        this.inputName = inputName;
    }

    private FormCheckboxOverlay(Parcel in) {
        super(in);
        checkBoxId = in.readString();
        inputName = in.readString();
        // Read as an int because writeToParcel stores it as 1 or 0; any value other than 1 reads
        // back as false.
        isChecked = in.readInt() == 1;
    }

    public String getInputName() {
        return inputName;
    }

    public String getCheckBoxId() {
        return checkBoxId;
    }

    @Override
    public View createOverlayView(Context context, IssueActivity parent) {
        return new FormCheckboxOverlayView(context, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(checkBoxId);
        dest.writeString(inputName);
        dest.writeInt(isChecked ? 1 : 0);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Same effect as setChecked(false), so a form can be cleared without knowing the current
     * state.
     */
    public void resetCheckbox(){
        this.isChecked = false;
    }
}
