/*
 * Shows an event overlay's preview image, decoded from basePath plus the overlay's preview name
 * and scaled down to fit without being enlarged. On a tap it starts the calendar's insert-event
 * screen, filled in with the overlay's title and with its start date as the begin time.
 */
package com.jalnodor.app.components.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;

import com.jalnodor.app.model.overlays.EventOverlay;

public class EventOverlayView extends ImageView {

    public EventOverlayView(final Context context, final EventOverlay overlay, String basePath) {
        super(context);
        this.setImageDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(basePath + overlay.getPreview())));
        this.setScaleType(ScaleType.CENTER_INSIDE);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent eventIntent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
                eventIntent.putExtra(CalendarContract.Events.TITLE, overlay.getTitle());
                eventIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, overlay.getStartDate());
                context.startActivity(eventIntent);
            }
        });
    }

}
