/*
 * Single-line counterpart of the text-area overlay view: an EditText that shows a form text-field
 * overlay's text in the overlay's colour, limited to its maximum length, with every edit copied
 * back into the overlay.
 */
package com.jalnodor.app.components.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import com.jalnodor.app.model.overlays.FormTextFieldOverlay;

public class FormTextFieldOverlayView extends EditText {

    private final FormTextFieldOverlay overlay;

    public FormTextFieldOverlayView(Context context, final FormTextFieldOverlay overlay) {
        super(context);
        this.overlay = overlay;
        this.setSingleLine(true);
        this.setTextColor(Color.parseColor(overlay.getTextColor()));
        this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(overlay.getMaxCharLength())});
        // The initial text is set before the watcher is attached, so building the view does not
        // write into the overlay. A later updateText does trigger the watcher, which stores the
        // same text back.
        updateText();
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                overlay.setText(s.toString());
            }
        });
    }

    public void updateText() {
        this.setText(overlay.getText());
    }
}
