/*
 * Renders one page of an issue inside a zoomable view. The page has a background bitmap decoded
 * from the issue's file directory, a note bitmap above it, and one child view per overlay, each
 * placed by its bounds. newInstance packs the page, token and issue id into the arguments.
 * onAttach keeps the IssueActivity, and onViewCreated reads the arguments and either applies the
 * activity's pending selection or shows the first layer. The section pager calls onStartFragment
 * and onStopFragment as this page becomes current or leaves. onDestroyView recycles the bitmaps
 * that showLayer and the overlays put on screen.
 */
package com.jalnodor.app.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.jalnodor.app.R;
import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.api.JalnodorApi;
import com.jalnodor.app.components.JalnodorLayout;
import com.jalnodor.app.components.Paths;
import com.jalnodor.app.components.SugarUtils;
import com.jalnodor.app.components.ViewPagerFragmentLifecycle;
import com.jalnodor.app.components.ZoomView;
import com.jalnodor.app.components.views.AudioOverlayView;
import com.jalnodor.app.components.views.FormCheckboxOverlayView;
import com.jalnodor.app.components.views.FormTextAreaOverlayView;
import com.jalnodor.app.components.views.FormTextFieldOverlayView;
import com.jalnodor.app.model.BookMark;
import com.jalnodor.app.model.Bounds;
import com.jalnodor.app.model.Layer;
import com.jalnodor.app.model.Page;
import com.jalnodor.app.model.overlays.FormClearOverlay;
import com.jalnodor.app.model.overlays.FormSendOverlay;
import com.jalnodor.app.model.overlays.Overlay;
import com.jalnodor.app.util.Constants;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboFragment;

public class PageFragment extends RoboFragment implements ViewPagerFragmentLifecycle<IssueActivity> {
    private Page page;
    private String channelToken;
    private int issueId;

    /**
     * Id of the layer last passed to showLayer; it is null until the first showLayer call.
     */
    private String currentLayerId;

    /**
     * Views built for the current layer, in the order they were added to the container; showLayer
     * clears and refills this list.
     */
    private List<View> overlayViews = new ArrayList();
    private String pathName;
    private JalnodorLayout container;
    private View noteOverlayView;
    private ImageView background;
    private IssueActivity issueActivity;

    @Inject
    private JalnodorApi jalnodorApi;

    /**
     * Values go into the arguments Bundle rather than fields, so they survive when the
     * FragmentManager re-creates the fragment; the keys must match those read in onViewCreated.
     */
    public static PageFragment newInstance(Page page, String token, int issueId) {
        PageFragment fragment = new PageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("page", page);
        bundle.putString("channelToken", token);
        bundle.putInt("issueId", issueId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any activity other than IssueActivity throws ClassCastException here.
        issueActivity = (IssueActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        final ZoomView zoomView = (ZoomView) view.findViewById(R.id.fragment_page_zoomview);
        zoomView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // At minimum zoom the parent pager may intercept touches, so a swipe changes page;
                // once zoomed in, interception is blocked so drags pan the zoom view instead.
                // Returning false leaves the event to ZoomView's own handling.
                if (zoomView.getZoom() == Constants.SCALE_MIN_FACTOR) {
                    zoomView.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    zoomView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        zoomView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press asks the activity to reveal every overlay's background; returning
                // false does not consume the long click.
                for (View overlayView: overlayViews) {
                    issueActivity.revealOverlayBackground(overlayView);
                }
                return false;
            }
        });

        background = ((ImageView) view.findViewById(R.id.page_background));
        container = ((JalnodorLayout) view.findViewById(R.id.page_container));
        noteOverlayView = view.findViewById(R.id.page_drawing_view);

        issueId = getArguments().getInt("issueId");
        channelToken = getArguments().getString("channelToken");
        page = (Page)getArguments().getParcelable("page");

        // Prefix that layer and overlay file names are appended to.
        pathName = Paths.buildIssuePath(issueActivity, channelToken, issueId);
        // The selection only applies when it holds this exact Page instance (reference
        // comparison); otherwise the first layer is shown, which throws if the page has no layers.
        if(issueActivity.selection != null  && issueActivity.selection.getPage() == page) {
            applyActivitySelection();
        } else {
            showLayer(page.getLayerList().get(0));
        }
    }

    private void applyActivitySelection() {
        // The selected layer must be in this page's layer list (found with equals). The selection
        // is cleared whether or not it is found, so it is used at most once.
        if (issueActivity != null && issueActivity.selection != null && issueActivity.selection.getPage() == page) {
            int layerToSelect = page.getLayerList().indexOf(issueActivity.selection.getLayer());
            if (layerToSelect != -1) {
                showLayer(issueActivity.selection.getLayer());
            } else {
                Log.e("jalnodor", "Failed to apply selection. Can not find layer.");
            }
            issueActivity.selection = null;
        }
    }

    /**
     * Called when this page becomes the current pager item: applies a pending selection, then
     * refreshes the bookmark flag, then re-syncs the form overlays and the overlay icon.
     */
    public void onStartFragment(IssueActivity issueActivity) {
        applyActivitySelection();

        checkIfBookMarked();
        updateOverlayViews();
    }

    @Override
    public void onStopFragment(IssueActivity activity) {
        stopMedias();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The bitmap is recycled and detached together, so the ImageView never keeps a recycled
        // bitmap; the cast assumes the drawable is a BitmapDrawable.
        if (background.getDrawable() != null && ((BitmapDrawable)background.getDrawable()).getBitmap() != null) {
            ((BitmapDrawable) background.getDrawable()).getBitmap().recycle();
            background.setImageDrawable(null);
        }
        if (overlayViews != null) {
            for (View overlay : overlayViews) {
                // Only ImageView overlays are cleaned up, and their backgrounds are assumed to be
                // BitmapDrawables.
                if (overlay.getBackground() != null && overlay instanceof ImageView) {
                    ((BitmapDrawable) overlay.getBackground()).getBitmap().recycle();
                    overlay.setBackground(null);
                }
            }
        }
    }

    private void checkIfBookMarked() {
        if (page != null) {
            // Bookmarks are keyed by the first layer's id, so the page counts as bookmarked
            // whichever layer is shown; any match (one or more) sets the flag.
            List<BookMark> bookmarks = SugarUtils.findAll(BookMark.class, "layer_id", page.getLayerList().get(0).getId());
            boolean bookMarkFound = bookmarks.size() > 0;
            issueActivity.setLayerIsBookmarked(bookMarkFound);
        }

    }

    public void showNote(Layer layer) {
        // The note is looked up by layer id; on null the note view keeps whatever background it
        // already had.
        Bitmap layerBmp = issueActivity.loadNoteForPage(layer.getId());

        if (layerBmp != null) {
            page.setCanvasBitmap(layerBmp);
            noteOverlayView.setBackground(new BitmapDrawable(getResources(), layerBmp));
        }
    }

    public void updateOverlayViews() {
        // Re-reads stored values into checkbox, text area and text field overlays; other overlay
        // views are left as they are.
        for (View view : overlayViews) {
            if (view instanceof FormCheckboxOverlayView) {
                ((FormCheckboxOverlayView) view).updateCheckBox();
            } else if (view instanceof FormTextAreaOverlayView){
                ((FormTextAreaOverlayView) view).updateText();
            } else if (view instanceof FormTextFieldOverlayView) {
                ((FormTextFieldOverlayView) view).updateText();
            }
        }
        if (issueActivity != null) {
            // The overlay icon is shown exactly when the current layer produced at least one
            // overlay view.
            issueActivity.setHasOverlaysIcon(overlayViews.size() > 0);
        }
    }

    public void showLayer(Layer layer) {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
        // which leaves a drawable with no bitmap; onDestroyView checks for that case.
        background.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(pathName + layer.getSource())));

        showNote(layer);

        // The container and the list are emptied before rebuilding, so no views from the
        // previously shown layer remain.
        container.removeAllViews();
        overlayViews.clear();
        currentLayerId = layer.getId();
        // Page-wide overlays are added before the layer's hit areas, so the hit-area views are
        // later children and draw above them.
        List<Overlay> list = new ArrayList<Overlay>();
        list.addAll(page.getOverlayList());
        list.addAll(layer.getHitAreaOverlayList());

        for (Overlay overlay : list) {
            if(overlay != null) {
                // The base path and, for form clear/send overlays, this fragment are set before
                // createOverlayView builds the view.
                overlay.setBasePath(pathName);

                if (overlay instanceof FormClearOverlay) {
                    ((FormClearOverlay) overlay).setFragment(this);
                } else if (overlay instanceof FormSendOverlay) {
                    ((FormSendOverlay) overlay).setFragment(this);
                }

                View overlayView = overlay.createOverlayView(getActivity(), issueActivity);
                overlayView.setLayoutParams(createLayoutParams(overlay));
                container.addView(overlayView);

                overlayViews.add(overlayView);
            }
        }
        // Forces a redraw after the background and child views have been swapped.
        getView().invalidate();
    }

    /**
     * Copies the overlay bounds unchanged: for example, x=100, y=40, width=200, height=50 gives a
     * 200×50 view placed at (100, 40).
     */
    private JalnodorLayout.LayoutParams createLayoutParams(Overlay overlay) {
        Bounds bounds = overlay.getBounds();
        JalnodorLayout.LayoutParams lp = new JalnodorLayout.LayoutParams(bounds.getWidth(), bounds.getHeight());
        lp.setX(bounds.getX());
        lp.setY(bounds.getY());
        return lp;
    }

    public int getIssueId() {
        return issueId;
    }

    public JalnodorApi getJalnodorApi() {
        return jalnodorApi;
    }

    public Page getPage() {
        return page;
    }

    public List<View> getOverlayViews() {
        return overlayViews;
    }

    /**
     * Only audio overlays are stopped; other overlay views are ignored.
     */
    public void stopMedias() {
        for (View overlay : overlayViews) {
            if (overlay instanceof AudioOverlayView) {
                ((AudioOverlayView) overlay).stopPlaying();
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden note view takes no layout space.
     */
    public void setNoteOverlayVisibility(boolean noteOverlayVisibility) {
        if (noteOverlayVisibility) {
            noteOverlayView.setVisibility(View.VISIBLE);
        } else {
            noteOverlayView.setVisibility(View.GONE);
        }
    }

    public String getCurrentLayerId() {
        return currentLayerId;
    }
}
