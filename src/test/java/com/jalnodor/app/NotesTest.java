/*
 * Tests drawn notes in IssueActivity. The note menu item shows a DrawingView over the issue, and
 * strokes paint into its canvas bitmap. Trash asks for confirmation, and the yellow marker and the
 * eraser change the paint. Leaving note mode hides the view, stores a Note record through
 * SugarRecord and shows the note as the bitmap background of the page's drawing view. Notes must
 * also survive a pause and resume and are stored per layer id.
 */
package com.jalnodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.DrawingView;
import com.jalnodor.app.model.Note;

import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotesTest extends AppTestSupport {

    private static void stroke(View view, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at x 10, then move and up at x 100, all at height y, lays a level line through
            // x 50, where the checks sample.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 10 : 100, y, 0));
        }
    }

    private static void select(IssueActivity activity, int id) {
        // Home and the note item are passed as bare RoboMenuItems, and any other id is looked up
        // in the activity's current menu. Idling the main looper runs the work the selection
        // posts.
        activity.onOptionsItemSelected(id == android.R.id.home || id == R.id.issue_menu_note ? new RoboMenuItem(id) : activity.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int notePixel(IssueActivity activity, int y) {
        View overlay = activity.getCurrentPageFragment().getView().findViewById(R.id.page_drawing_view);
        // Samples the page's note bitmap at x 50, on the stroke line.
        return ((BitmapDrawable) overlay.getBackground()).getBitmap().getPixel(50, y);
    }

    @Test
    public void notesAreDrawnWithPensMarkersAndEraserAndShownOverThePage() {
        ChannelActivity channel = startChannel();
        download(channel, 101);
        IssueActivity activity = openIssue(channel, 101);
        DrawingView drawing = (DrawingView) activity.findViewById(R.id.issue_drawing_view);
        select(activity, R.id.issue_menu_note);
        assertEquals(View.VISIBLE, drawing.getVisibility());

        stroke(drawing, 20);
        // Nonzero means the pixel is no longer fully transparent.
        assertNotEquals(0, drawing.getCanvasBitmap().getPixel(50, 20));
        select(activity, R.id.notes_menu_trash);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps the drawing, and the positive one below clears the pixel to 0.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(0, drawing.getCanvasBitmap().getPixel(50, 20));
        select(activity, R.id.notes_menu_trash);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, drawing.getCanvasBitmap().getPixel(50, 20));

        select(activity, R.id.notes_menu_yellow);
        assertEquals(40f, drawing.getDrawPaint().getStrokeWidth(), 0);
        stroke(drawing, 100);
        stroke(drawing, 200);
        int yellow = drawing.getCanvasBitmap().getPixel(50, 100);
        // OR-ing in full alpha lets a translucent marker still match Color.YELLOW.
        assertEquals(Color.YELLOW, yellow | 0xFF000000);
        select(activity, R.id.notes_menu_eraser);
        // Erasing over the line at 200 clears it to 0, while the line at 100 stays.
        stroke(drawing, 200);
        assertEquals(0, drawing.getCanvasBitmap().getPixel(50, 200));

        select(activity, android.R.id.home);
        assertEquals(View.GONE, drawing.getVisibility());
        // One record holds the whole page's note, not one per stroke.
        assertEquals(1, SugarRecord.listAll(Note.class).size());
        assertEquals(yellow, notePixel(activity, 100));
        assertEquals(0, notePixel(activity, 200));

        // A freshly opened issue loads the stored note for the same layer.
        assertEquals(yellow, notePixel(openIssue(channel, 101), 100));
    }

    @Test
    public void notesBeingDrawnAreKeptWhenTheAppIsLeftAndResumed() {
        ChannelActivity channel = startChannel();
        download(channel, 101);
        Intent intent = new Intent(channel, IssueActivity.class).putExtra("channelToken", "sample-channel").putExtra("issueId", 101);
        ActivityController<IssueActivity> controller = Robolectric.buildActivity(IssueActivity.class, intent).setup();
        IssueActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        DrawingView drawing = (DrawingView) activity.findViewById(R.id.issue_drawing_view);
        select(activity, R.id.issue_menu_note);
        stroke(drawing, 100);
        int ink = drawing.getCanvasBitmap().getPixel(50, 100);

        // A full stop and restart must keep note mode visible and the ink in the canvas.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, drawing.getVisibility());
        assertEquals(ink, drawing.getCanvasBitmap().getPixel(50, 100));
        // Back leaves note mode the same way home does and puts the ink on the page.
        activity.onBackPressed();
        assertEquals(ink, notePixel(activity, 100));
    }

    @Test
    public void notesAreSavedAndLoadedPerLayer() {
        ChannelActivity channel = startChannel();
        download(channel, 101);
        IssueActivity activity = openIssue(channel, 101);
        // A layer with no stored note gives null.
        assertNull(activity.loadNoteForPage("101-1-2"));
        Bitmap note = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        note.setPixel(1, 1, Color.RED);
        activity.saveNoteForPage("101-1-2", note);
        note.setPixel(1, 1, Color.BLUE);
        // A second save for the same id replaces the first, so the count is 2 rather than 3 and
        // the pixel is blue.
        activity.saveNoteForPage("101-1-2", note);
        activity.saveNoteForPage("101-2-1", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        assertEquals(2, SugarRecord.listAll(Note.class).size());
        assertEquals(Color.BLUE, activity.loadNoteForPage("101-1-2").getPixel(1, 1));
        // A blank bitmap reads back as 0 at (1,1).
        assertEquals(0, activity.loadNoteForPage("101-2-1").getPixel(1, 1));
    }
}
