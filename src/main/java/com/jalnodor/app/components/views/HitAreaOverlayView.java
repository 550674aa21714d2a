/*
 * Provides a plain layout used as a click target that asks the issue activity to switch to the
 * layer given by the overlay's target id.
 */
package com.jalnodor.app.components.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.model.overlays.HitAreaOverlay;

public class HitAreaOverlayView extends LinearLayout {

    public HitAreaOverlayView(Context context, final IssueActivity activity, final HitAreaOverlay overlay) {
        super(context);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.switchToLayer(overlay.getTargetId());
            }
        });
    }

}
