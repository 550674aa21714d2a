/*
 * Shows one downloaded issue as a swipeable ViewPager of sections, built by parsing the full or
 * excerpt JSON stored in the issue's IssuePreview row. Every jump to a layer goes through
 * switchToLayer, which finds the section, page and layer, moves the pager, and relies on the
 * page-change listener to stop the old SectionFragment and start the new one. The showNotesMenu
 * flag switches the activity into a drawing mode: it picks which options menu is inflated and how
 * home, back, onStop and onRestart behave. Notes drawn on the DrawingView are stored per page
 * under the id of the page's first layer. Video playback covers the pager until it completes or
 * the user goes back.
 */
package com.jalnodor.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalnodor.app.R;
import com.jalnodor.app.components.DrawingView;
import com.jalnodor.app.components.Paths;
import com.jalnodor.app.components.SectionAdapter;
import com.jalnodor.app.components.SugarUtils;
import com.jalnodor.app.components.views.FormCheckboxOverlayView;
import com.jalnodor.app.fragment.PageFragment;
import com.jalnodor.app.fragment.SectionFragment;
import com.jalnodor.app.model.BookMark;
import com.jalnodor.app.model.Issue;
import com.jalnodor.app.model.IssuePreview;
import com.jalnodor.app.model.Layer;
import com.jalnodor.app.model.Note;
import com.jalnodor.app.model.Page;
import com.jalnodor.app.model.Section;
import com.jalnodor.app.util.Constants;

import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_issue)
public class IssueActivity extends JalnodorActivity {
    /**
     * Required extra; passed on to the adapter, bookmarks, action bar styling and every intent
     * this activity starts.
     */
    @InjectExtra(EXTRA_CHANNEL_TOKEN)
    private String channelToken;
    /**
     * Required extra; turned into a string to look up the IssuePreview row by its issue_id column.
     */
    @InjectExtra(EXTRA_ISSUE_ID)
    private int issueId;
    /**
     * Optional extra; when true, onCreate parses the excerpt JSON instead of the full issue JSON.
     */
    @InjectExtra(value = EXTRA_IS_EXCERPT, optional = true)
    private boolean isExcerpt;
    /**
     * Optional layer id to open first; when null or empty, onCreate falls back to the saved last
     * position.
     */
    @InjectExtra(value = EXTRA_TARGET_LAYER_ID, optional = true)
    private String targetId;
    /**
     * One entry per pager item, in the order the issue JSON lists them.
     */
    private List<Section> sections;
    private SectionAdapter sectionAdapter;
    private ViewPager viewPager;
    /**
     * Assigned in onCreateOptionsMenu, so it is null until the menu is first built;
     * setLayerIsBookmarked and setHasOverlaysIcon check for that.
     */
    private Menu menu;
    @InjectView(R.id.video_holder)
    private View videoHolder;
    @InjectView(R.id.video_view)
    private VideoView videoView;
    @InjectView(R.id.issue_drawing_view)
    private DrawingView drawingView;
    /**
     * Parsed in onCreate; getSelectionForLayer searches it to turn a layer id into a pager
     * position.
     */
    private Issue issue;
    /**
     * Row loaded in onCreate and written back in onStop with the last layer seen.
     */
    private IssuePreview issuePreview;
    @Inject
    private Gson gson;
    /**
     * Selection state.
     */
    public Selection selection = null;
    /**
     * True while notes drawing mode is on; onStop leaves it set so onRestart can bring the drawing
     * back.
     */
    private boolean showNotesMenu;

    /**
     * Targets handed to copyAndShare by the matching share menu items.
     */
    public static final String SHARE_APP_TWITTER = "com.twitter.android";
    public static final String SHARE_APP_FACEBOOK = "facebook";
    public static final String SHARE_APP_EMAIL = "gmail";

    /**
     * Extra keys used both for the injected fields above and for intents sent to other activities.
     */
    public static final String EXTRA_CHANNEL_TOKEN = "channelToken";
    public static final String EXTRA_ISSUE_ID = "issueId";
    public static final String EXTRA_IS_EXCERPT = "isExcerpt";
    public static final String EXTRA_TARGET_LAYER_ID = "targetId";

    @Override
    protected void onStop() {
        super.onStop();

        // A fresh copy of the row is read only for its downloading flag, so saving the older
        // object from onCreate keeps the flag as the database now holds it.
        IssuePreview issuePreview_query = SugarUtils.findOne(IssuePreview.class, "issue_id", String.valueOf(issueId));
        // The current section's layer id becomes the resume point that onCreate uses when no
        // target layer is given.
        issuePreview.setLastPosition(getCurrentSectionFragment().getCurrentLayerId());
        issuePreview.setDownloading(issuePreview_query.isDownloading());
        issuePreview.save();

        //save notes onStop
        if (showNotesMenu) {
            // Notes in progress are saved under the page's first layer id and shown on the page,
            // then the drawing view is cleared and hidden.
            PageFragment pageFragment = getCurrentPageFragment();
            saveNoteForPage(pageFragment.getPage().getLayerList().get(0).getId(), drawingView.getCanvasBitmap());
            pageFragment.showNote(pageFragment.getPage().getLayerList().get(0));
            drawingView.clear();
            drawingView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop saved and hid the notes being drawn: show them again to go on drawing
        if (showNotesMenu) {
            drawingView.setVisibility(View.VISIBLE);
            // The drawing is restored from the bitmap the current page holds, not reloaded from
            // the database.
            drawingView.setCanvasBitmap(getCurrentPageFragment().getPage().getCanvasBitmap());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The controller gives playVideo's VideoView its play and seek controls.
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);

        // Retrieve issue from database
        issuePreview = SugarUtils.findOne(IssuePreview.class, "issue_id", String.valueOf(issueId));

        // Parse JSON and create swipe sections to use for viewpager
        String json;
        if (isExcerpt) {
            json = issuePreview.getExcerptJson();
        } else {
            json = issuePreview.getJson();
        }

        // Gson maps the chosen JSON onto the Issue model; sections and metadata come only from
        // this parse.
        issue = gson.fromJson(json, Issue.class);
        sections = issue.getSections();

        // The adapter makes one section fragment per entry in sections and receives the channel
        // token and issue id.
        sectionAdapter = new SectionAdapter(getSupportFragmentManager(), sections, channelToken, issueId);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(sectionAdapter);
        // The listener must be set before switchToLayer below, because switching depends on
        // onPageSelected to start the section fragment.
        viewPager.setOnPageChangeListener(onPageChangeListener);

        // Define orientation based on what is set in the issue metadata.
        if (issue.getIssueMetadata().getOrientation().equalsIgnoreCase("Portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // The start layer is chosen in this order: an explicit target, then the saved last
        // position, then the first layer. An empty targetId counts as absent.
        if (targetId != null && !targetId.isEmpty()) {
            // If we have a targetId, present the selected page
            switchToLayer(targetId);
        } else if (issuePreview.getLastPosition() != null) {
            // Otherwise, present the last page seen
            targetId = issuePreview.getLastPosition();
            switchToLayer(targetId);
        } else {
            // This fallback expects at least one section holding a page with a layer.
            switchToLayer(sections.get(0).getPageList().get(0).getLayerList().get(0).getId());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // This runs again after each invalidateOptionsMenu; the flag picks the menu, and the last
        // argument tells the styling that the notes menu is shown.
        if (!showNotesMenu) {
            menuInflater.inflate(R.menu.menu_issue_activity, menu);
            styleActionBarIcons(channelToken, menu, false);
        } else {
            menuInflater.inflate(R.menu.menu_notes, menu);
            styleActionBarIcons(channelToken, menu, true);
        }
        //Styling actionbar background
        styleActionBar(channelToken);
        // Kept so later calls can change bookmark, overlay and pen icons without a menu reference.
        this.menu = menu;
        return true;
    }

    /**
     * Highlights an overlay view with a tiled texture, then posts its removal after
     * Constants.REVEAL_OVERLAY_TIME.
     */
    public void revealOverlayBackground(final View view) {
        //Revealing overlay
        ColorFilter lcf = new LightingColorFilter(Color.parseColor("#ff8400"), Color.parseColor("#ff8400"));
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.overlay_reveal_background);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        drawable.setColorFilter(lcf);
        view.setBackground(drawable);

        // The handler is bound to the calling thread's looper, so the reset runs on the thread
        // that showed the highlight.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                //Special case for checkbox
                if (view instanceof FormCheckboxOverlayView) {
                    // Checkboxes get the checkbox drawable as their background and lose their
                    // button drawable instead of being left with no background.
                    view.setBackground(getResources().getDrawable(R.drawable.checkbox));
                    ((FormCheckboxOverlayView) view).setButtonDrawable(null);
                } else {
                    view.setBackground(null);
                }
            }
        };
        handler.postDelayed(runnable, Constants.REVEAL_OVERLAY_TIME);
    }

    /**
     * Set pen style
     */
    private void setPenStyle(int c, int width) {
        //set erase false
        drawingView.setErase(false);
        //set color
        drawingView.setPaintColor(c);
        // Colour and width are applied through the DrawingView setters and also directly on its
        // draw paint, so the next stroke uses them.
        drawingView.getDrawPaint().setColor(c);
        //set width
        drawingView.setStrokeWidth(width);
        drawingView.getDrawPaint().setStrokeWidth(width);
    }

    private void setActivePenIcon(int menu_item_id, int drawable_id) {
        // Replaces the icon of the group item (pencil, marker or delete) to show the chosen tool,
        // then restyles the icons for notes mode.
        menu.findItem(menu_item_id).setIcon(getResources().getDrawable(drawable_id));
        styleActionBarIcons(channelToken, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both fragments are looked up before the switch, so every case works on the page
        // currently shown.
        SectionFragment sectionFragment = getCurrentSectionFragment();
        PageFragment pageFragment = getCurrentPageFragment();
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes things in priority order: a playing video first, then notes mode,
                // and only then goes back to the channel.
                if (videoHolder.getVisibility() == View.VISIBLE) {
                    videoView.stopPlayback();
                    videoHolder.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                } else if (showNotesMenu) {
                    pageFragment.setNoteOverlayVisibility(true);
                    closeNotesOverlay();
                } else {
                    getCurrentPageFragment().stopMedias();
                    Intent intent = new Intent(this, ChannelActivity.class);
                    intent.putExtra(EXTRA_CHANNEL_TOKEN, channelToken);
                    // FLAG_ACTIVITY_NO_HISTORY keeps the started activity out of the back stack
                    // once the user leaves it.
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
                break;
            case R.id.issue_menu_bookmark:
                // Bookmarks are keyed by the first layer id of the current page; none found means
                // add one, otherwise remove one.
                List<BookMark> bookMarks = SugarUtils.findAll(BookMark.class, "layer_id", pageFragment.getPage().getLayerList().get(0).getId());

                if (bookMarks.size() == 0) {
                    //set bookmark active icon
                    MenuItem menuItemBookmark = menu.findItem(R.id.issue_menu_bookmark);
                    menuItemBookmark.setIcon(R.drawable.ic_action_bookmark_active);
                    BookMark bookmark = new BookMark(channelToken, String.valueOf(issueId), pageFragment.getPage().getLayerList().get(0).getId());
                    bookmark.save();
                } else { // Already added bookmark, so delete
                    //remove bookmark icon
                    MenuItem menuItemBookmark = menu.findItem(R.id.issue_menu_bookmark);
                    menuItemBookmark.setIcon(R.drawable.ic_action_bookmark);
                    // When several rows match, only the first is deleted.
                    BookMark bookMark = bookMarks.get(0);
                    bookMark.delete();
                }
                styleActionBarIcons(channelToken, menu, false);
                break;
            case R.id.issue_menu_toc:
                // The current section fragment is stopped before leaving, and its current layer id
                // goes to the table of contents as the target.
                sectionFragment.onStopFragment(this);
                Intent intent = new Intent(this, TableOfContentsActivity.class);
                intent.putExtra(EXTRA_CHANNEL_TOKEN, channelToken);
                intent.putExtra(EXTRA_ISSUE_ID, issueId);
                intent.putExtra(EXTRA_TARGET_LAYER_ID, sectionFragment.getCurrentLayerId());
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                break;
            case R.id.issue_menu_overlays:
                // Every overlay view of the current page gets its own timed highlight.
                for (View view : pageFragment.getOverlayViews()) {
                    revealOverlayBackground(view);
                }
                break;
            case R.id.issue_menu_sharefacebook:
                // The shared file path is the issue directory from Paths plus the source of the
                // page's first layer.
                copyAndShare(String.valueOf(issueId), Paths.buildIssuePath(this, issuePreview) + pageFragment.getPage().getLayerList().get(0).getSource(), SHARE_APP_FACEBOOK);
                break;
            case R.id.issue_menu_sharetwitter:
                copyAndShare(String.valueOf(issueId), Paths.buildIssuePath(this, issuePreview) + pageFragment.getPage().getLayerList().get(0).getSource(), SHARE_APP_TWITTER);
                break;
            case R.id.issue_menu_shareemail:
                copyAndShare(String.valueOf(issueId), Paths.buildIssuePath(this, issuePreview) + pageFragment.getPage().getLayerList().get(0).getSource(), SHARE_APP_EMAIL);
                break;
            case R.id.issue_menu_note:
                // Setting the flag before invalidateOptionsMenu makes the rebuilt menu the notes
                // menu.
                showNotesMenu = true;
                invalidateOptionsMenu();

                pageFragment.setNoteOverlayVisibility(false);
                drawingView.setVisibility(View.VISIBLE);

                // The page's in-memory bitmap wins over the stored note; if neither exists, the
                // drawing view stays blank.
                if (pageFragment.getPage().getCanvasBitmap() != null) {
                    drawingView.setCanvasBitmap(pageFragment.getPage().getCanvasBitmap());
                } else {
                    Bitmap db_bitmap = loadNoteForPage(pageFragment.getPage().getLayerList().get(0).getId());

                    if (db_bitmap != null) {
                        drawingView.setCanvasBitmap(db_bitmap);
                    }
                }
                break;
            case R.id.notes_menu_biro:
                // Pen tools share NOTES_PENS_SIZE and update the pencil item's icon; marker tools
                // below use NOTES_MARKER_SIZE and the marker item.
                setActivePenIcon(R.id.notes_menu_pencil, R.drawable.notes_icon_biro);
                setPenStyle(Constants.NOTES_BIRO, Constants.NOTES_PENS_SIZE);
                break;
            case R.id.notes_menu_pen:
                setActivePenIcon(R.id.notes_menu_pencil, R.drawable.notes_icon_pen);
                setPenStyle(Constants.NOTES_PEN, Constants.NOTES_PENS_SIZE);
                break;
            case R.id.notes_menu_ink:
                setActivePenIcon(R.id.notes_menu_pencil, R.drawable.notes_icon_ink);
                setPenStyle(Constants.NOTES_INK, Constants.NOTES_PENS_SIZE);
                break;
            case R.id.notes_menu_yellow:
                setActivePenIcon(R.id.notes_menu_marker, R.drawable.notes_icon_yellow);
                setPenStyle(Constants.NOTES_YELLOW, Constants.NOTES_MARKER_SIZE);
                break;
            case R.id.notes_menu_green:
                setActivePenIcon(R.id.notes_menu_marker, R.drawable.notes_icon_green);
                setPenStyle(Constants.NOTES_GREEN, Constants.NOTES_MARKER_SIZE);
                break;
            case R.id.notes_menu_blue:
                setActivePenIcon(R.id.notes_menu_marker, R.drawable.notes_icon_blue);
                setPenStyle(Constants.NOTES_BLUE, Constants.NOTES_MARKER_SIZE);
                break;
            case R.id.notes_menu_pink:
                setActivePenIcon(R.id.notes_menu_marker, R.drawable.notes_icon_pink);
                setPenStyle(Constants.NOTES_PINK, Constants.NOTES_MARKER_SIZE);
                break;
            case R.id.notes_menu_eraser:
                setActivePenIcon(R.id.notes_menu_delete, R.drawable.notes_icon_eraser);
                // Erase mode stays on until a pen or marker is picked, since setPenStyle turns it
                // off.
                drawingView.setErase(true);
                break;
            case R.id.notes_menu_trash:
                // Trash only clears the drawing view after confirmation; the stored note changes
                // when notes are next saved.
                showClearNotesDialog();
                break;
            default:
                break;
        }
        // Returning true marks every item as handled, unknown ones included.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back uses the same priority as home: video, then notes mode, then the default back
        // behaviour.
        if (videoHolder.getVisibility() == View.VISIBLE) {
            videoView.stopPlayback();
            videoHolder.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        } else if (showNotesMenu) {
            closeNotesOverlay();
        } else {
            super.onBackPressed();
        }
    }

    private void closeNotesOverlay() {
        // Leaving notes mode clears the flag and rebuilds the menu so the issue menu returns.
        showNotesMenu = false;
        drawingView.setVisibility(View.GONE);
        invalidateOptionsMenu();

        PageFragment pageFragment = getCurrentPageFragment();
        // The bitmap is saved before drawingView.clear() so the stored note is taken from the
        // drawing as it stands.
        saveNoteForPage(pageFragment.getPage().getLayerList().get(0).getId(), drawingView.getCanvasBitmap());
        pageFragment.showNote(pageFragment.getPage().getLayerList().get(0));
        pageFragment.setNoteOverlayVisibility(true);
        drawingView.clear();
    }

    private void showClearNotesDialog() {
        // Only the positive button clears the drawing; the negative one just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.confirm_delete_title))
                .setMessage(getResources().getString(R.string.confirm_delete_text))
                .setPositiveButton(getResources().getString(R.string.remove), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        drawingView.clear();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Keeps a single Note per layer id: updates the bitmap of the one found, or creates a new one
     * when none exists.
     */
    public void saveNoteForPage(String layerId, Bitmap canvasBitmap) {

        Note note = Note.findNote(layerId);
        if (note == null) {
            Note new_note = new Note(layerId, canvasBitmap);
            new_note.save();
        } else {
            note.setBitmap(canvasBitmap);
            note.save();
        }
    }

    /**
     * Returns null when the layer has no stored note.
     */
    public Bitmap loadNoteForPage(String layerId) {
        Note note = Note.findNote(layerId);
        if (note != null) {
            return note.getBitmap();
        }
        return null;
    }

    public void switchToLayer(String targetId) {

        // The result stays in the public selection field, and it is reset to null when the section
        // cannot be found.
        selection = getSelectionForLayer(targetId);

        if (selection != null) {
            // indexOf returns -1 when the selected section is not in the issue's list.
            final int sectionToSelect = issue.getSections().indexOf(selection.getSection());
            if (sectionToSelect != -1) {
                // This has to be computed before setCurrentItem, because afterwards the two
                // positions would always match.
                boolean sameSection = (sectionToSelect == viewPager.getCurrentItem());
                viewPager.setCurrentItem(sectionToSelect);
                // ViewPager doesn't call OnPageChanged if the "new" section is the same as the current
                // one, so we thereby have to force this call.
                if (sameSection) {
                    // The forced call is posted to the pager's message queue instead of running
                    // right away.
                    viewPager.post(new Runnable() {
                        public void run() {
                            onPageChangeListener.onPageSelected(sectionToSelect);
                        }

                    });
                }
            } else {
                selection = null;
                Log.w("jalnodor", "Failed to apply selection, the section was not found.");
            }
        }
    }

    /**
     * Searches sections, then pages, then layers in document order, and the first layer whose id
     * matches wins. The target must be non-null because equals is called on it.
     */
    private Selection getSelectionForLayer(String targetLayerId) {

        for (Section section : issue.getSections()) {
            for (Page page : section.getPageList()) {
                for (Layer layer : page.getLayerList()) {
                    if (targetLayerId.equals(layer.getId())) {
                        return new Selection(section, page, layer);
                    }
                }
            }
        }

        Log.w("jalnodor", "Failed to find Layer " + targetLayerId + ".");
        return null;
    }

    public void setLayerIsBookmarked(boolean bookmarked) {
        // Does nothing before the menu exists; the bookmark icon is set from the flag and then
        // restyled.
        if (menu != null) {
            int iconId = bookmarked ? R.drawable.ic_action_bookmark_active : R.drawable.ic_action_bookmark;
            menu.findItem(R.id.issue_menu_bookmark).setIcon(iconId);
            styleActionBarIcons(channelToken, menu, false);
        }
    }

    public void setHasOverlaysIcon(boolean hasOverlays) {
        if (menu != null) {
            // The overlays item is taken by its position, index 1 in the inflated menu; full alpha
            // marks that overlays exist and alpha 100 dims it.
            MenuItem menuItemOverlays = menu.getItem(1);
            if (hasOverlays) {
                menuItemOverlays.getIcon().setAlpha(255);
            } else {
                menuItemOverlays.getIcon().setAlpha(100);
            }
        }
    }

    /**
     * Holds the last selected position, starting at 0. On each selection it stops the section
     * fragment there and starts the one at the new position; when both positions match, the same
     * fragment is stopped and restarted.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        private int currentPosition = 0;

        @Override
        public void onPageSelected(int position) {
            SectionFragment currentSection = (SectionFragment) sectionAdapter.instantiateItem(viewPager, currentPosition);
            currentSection.onStopFragment(IssueActivity.this);

            SectionFragment newSection = (SectionFragment) sectionAdapter.instantiateItem(viewPager, position);
            newSection.onStartFragment(IssueActivity.this);

            currentPosition = position;
        }

        @Override
        public void onPageScrolled(int pos, float posoff, int posoffPixel) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Null until onCreateOptionsMenu has run.
     */
    public Menu getMenu() {
        return menu;
    }

    public void playVideo(Uri uri) {
        // The pager is hidden while the video holder covers the screen; completion, home and back
        // each undo this.
        viewPager.setVisibility(View.GONE);
        videoHolder.setVisibility(View.VISIBLE);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.start();

        // The completion listener stops playback and brings the pager back.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.stopPlayback();
                videoHolder.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            }
        });
    }

    public SectionFragment getCurrentSectionFragment() {
        // The section fragment is looked up at the pager's current item.
        return sectionAdapter.getCurrentFragment(viewPager, viewPager.getCurrentItem());
    }

    public PageFragment getCurrentPageFragment() {
        return getCurrentSectionFragment().getCurrentPageFragment();
    }

    /**
     * Immutable section, page and layer triple for one located layer; its constructor is private,
     * so only IssueActivity creates it.
     */
    public static class Selection {
        private final Section section;
        private final Page page;
        private final Layer layer;

        private Selection(Section section, Page page, Layer layer) {
            this.section = section;
            this.page = page;
            this.layer = layer;
        }

        public Section getSection() {
            return section;
        }

        public Page getPage() {
            return page;
        }

        public Layer getLayer() {
            return layer;
        }

    }
}
