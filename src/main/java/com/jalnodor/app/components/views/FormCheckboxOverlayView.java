/*
 * Binds a checkbox to a form overlay: each user change is written into the overlay at once, and
 * updateCheckBox copies the overlay's state back into the view, such as after the model was reset
 * elsewhere.
 */
package com.jalnodor.app.components.views;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jalnodor.app.R;
import com.jalnodor.app.model.overlays.FormCheckboxOverlay;

public class FormCheckboxOverlayView extends CheckBox {

    private FormCheckboxOverlay overlay;

    public FormCheckboxOverlayView(Context context, final FormCheckboxOverlay overlay) {
        super(context);
        this.overlay = overlay;
        // The look comes from R.drawable.checkbox set as background, and the button drawable is
        // replaced by R.drawable.actionbar_icon_transparent.
        setBackground(getResources().getDrawable(R.drawable.checkbox));
        this.setButtonDrawable(R.drawable.actionbar_icon_transparent);
        this.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                overlay.setChecked(isChecked);
            }
        });
    }

    public void updateCheckBox () {
        this.setChecked(overlay.isChecked());
    }
}
