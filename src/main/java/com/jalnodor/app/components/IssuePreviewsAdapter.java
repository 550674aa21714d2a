/*
 * Turns a list of IssuePreview records into rows of a channel's issue list, each with a cached
 * thumbnail, a collapsible menu and share buttons. getView builds a row, asks checkForData whether
 * the issue's downloaded files are on disk, and hands the row to setIssuePreviewStyle, which
 * colours it from the channel Theme and sets overlays and button labels for the current state.
 * Click handlers on the row open the issue, start or cancel a GetIssueFilesAsyncTask, open or
 * fetch an excerpt, delete local files, or share. The downloading flag lives both on the
 * IssuePreview and in the activity, and running tasks are kept in the tasks map by issue id, so
 * the download handler can still find them after a row is rebuilt. All rows share one BitmapCache
 * of thumbnails keyed by file path.
 */
package com.jalnodor.app.components;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnodor.app.R;
import com.jalnodor.app.activity.ChannelActivity;
import com.jalnodor.app.activity.FileShareActivity;
import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.api.JalnodorApi;
import com.jalnodor.app.model.Issue;
import com.jalnodor.app.model.IssuePreview;
import com.jalnodor.app.model.Layer;
import com.jalnodor.app.model.Page;
import com.jalnodor.app.model.Section;
import com.jalnodor.app.model.ShareContent;
import com.jalnodor.app.model.Theme;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class IssuePreviewsAdapter extends BaseAdapter {
    /**
     * The owning screen: the Context for resources, preferences and intents, and the source of the
     * theme, the online state, the per-issue downloading flags and the share and toast helpers.
     */
    private final ChannelActivity activity;
    /**
     * Passed unchanged as the channelToken extra to every activity started from a row and to both
     * download tasks.
     */
    private final String channelToken;
    /**
     * Read by getCount and getItem; the positions handed to getView index straight into it.
     */
    private final List<IssuePreview> issuePreviews;
    private final JalnodorApi jalnodorApi;
    private final Gson gson;
    /**
     * One thumbnail cache shared by all rows and keyed by the thumbnail's file path, so a row that
     * is rebuilt after scrolling does not decode the file again.
     */
    private BitmapCache cache;
    /**
     * Holds the background ImageView of the row built most recently; each getView call replaces
     * it, so afterwards it refers to no particular row.
     */
    private ImageView background;
    // the running downloads by issue id, so that a redrawn row can still cancel its issue's one
    private final Map<Integer, GetIssueFilesAsyncTask> tasks = new HashMap<Integer, GetIssueFilesAsyncTask>();

    /**
     * Keeps the list by reference, keeps the api and Gson for the download tasks and JSON parsing,
     * and sizes the thumbnail cache from the device's heap limit.
     */
    public IssuePreviewsAdapter(ChannelActivity activity, String channelToken, List<IssuePreview> issuePreviews, JalnodorApi jalnodorApi, Gson gson) {
        this.activity = activity;
        this.channelToken = channelToken;
        this.issuePreviews = issuePreviews;
        this.jalnodorApi = jalnodorApi;
        this.gson = gson;

        // calculate cache size
        final ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes, so this is a byte count: one sixth of the per-app heap
        // limit. For a memory class of 96 it gives 96*1024*1024/6 = 16777216, which is handed to
        // BitmapCache as its size.
        final int memory = (am.getMemoryClass() * 1024 * 1024) / 6;
        this.cache = new BitmapCache(memory);
    }

    @Override
    public int getCount() {
        return this.issuePreviews.size();
    }

    @Override
    public Object getItem(int position) {
        return this.issuePreviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable: inserting or removing a preview
        // shifts the id of every row after it.
        return position;
    }

    /**
     * Checks for the full issue's files, not the excerpt's.
     */
    private boolean checkForData(IssuePreview issuePreview) {
        return checkForData(issuePreview, false);
    }

    /**
     * Decides whether an issue's files are on disk by parsing its stored JSON into an Issue and
     * testing whether one file exists: the last layer of the last page of the last section, under
     * the folder from Paths.buildIssuePath. With excerpt true, the excerpt JSON is parsed instead
     * of the full one. Returns false when no JSON is found, when Gson yields null, or when that
     * file is missing.
     */
    private boolean checkForData(IssuePreview issuePreview, boolean excerpt) {

        // The preview passed in supplies only its issue id; the JSON and the folder path come from
        // the record that SugarUtils returns for that issue_id.
        IssuePreview tempIssuePreview = SugarUtils.findOne(IssuePreview.class, "issue_id", String.valueOf(issuePreview.getIssueId()));

        String json = null;
        // if issue is excerpt then get json field with excerpt information
        if (excerpt) {
            // The choice between the stored record's excerpt JSON and a second query hinges on the
            // full JSON field; when that field is null, the first record from SugarUtils.findAll
            // with the same issue_id supplies the excerpt JSON.
            if(tempIssuePreview.getJson() != null) {
                json = tempIssuePreview.getExcerptJson();
            } else {
                List<IssuePreview> tmp = SugarUtils.findAll(IssuePreview.class, "issue_id", String.valueOf(tempIssuePreview.getIssueId()));
                if(tmp.size() > 0) {
                    json = tmp.get(0).getExcerptJson();
                }
            }
        }
        // else get full json field
        else {
            // When the stored record has no JSON, the first of all records with the same issue_id
            // is tried; an empty result leaves json null, and the method returns false.
            if(tempIssuePreview.getJson() != null) {
                json = tempIssuePreview.getJson();
            } else {
                List<IssuePreview> tmp = SugarUtils.findAll(IssuePreview.class, "issue_id", String.valueOf(tempIssuePreview.getIssueId()));
                if(tmp.size() > 0) {
                    json = tmp.get(0).getJson();
                }
            }
        }

        // check if json field is not null
        if(json != null) {
            // transform json string to issue object
            Issue issue = gson.fromJson(json, Issue.class);

            // check if issue was parsed correctly
            if(issue != null) {
                // get last section of issue
                List<Section> sectionList = issue.getSections();
                // Each of the three lists must be non-empty: get(size() - 1) on an empty list of
                // sections, pages or layers throws IndexOutOfBoundsException instead of returning
                // false.
                Section section = sectionList.get(sectionList.size()-1);

                // get last page of section
                List<Page> pageList = section.getPageList();
                Page page = pageList.get(pageList.size()-1);

                // get last layer of page
                List<Layer> layerList = page.getLayerList();
                Layer layer = layerList.get(layerList.size()-1);

                // check if source of layer exists
                File lastFile = new File(Paths.buildIssuePath(activity, tempIssuePreview)+layer.getSource());

                // This one file stands for the whole download. For an issue with three sections
                // whose last page has two layers, only layer two of that page in section three is
                // checked. The path is built by string concatenation, so the layer source is
                // appended straight to the issue path.
                if(lastFile.exists()) {
                    return true;
                }
            }
        }

        // Reached when the JSON is missing, parses to null, or its last file is absent.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call and never reuses convertView, so the thumbnail may
        // come from the cache, but every listener and style is set up again from issuePreview.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Theme theme = activity.getChannelTheme();
        // LightingColorFilter computes each channel as source * mul / 255 + add, clamped to 255,
        // and leaves alpha alone. With the icon colour in both places, a black icon pixel becomes
        // exactly the icon colour, and lighter pixels are pushed brighter.
        final ColorFilter filter = new LightingColorFilter(Color.parseColor(theme.getIconColorKIcon()), Color.parseColor(theme.getIconColorKIcon()));

        final IssuePreview issuePreview = (IssuePreview) this.getItem(position);
        // Any stored ShareContent for this issue enables the shared-files button; shareContent
        // only records whether the list is non-empty.
        List<ShareContent> shareContentList = SugarUtils.findAll(ShareContent.class, "issue_id", String.valueOf(issuePreview.getIssueId()));
        boolean shareContent = false;
        if(shareContentList.size() > 0) {
            shareContent = true;
        }
        // Computed once for the initial style; the click handlers call checkForData again, so they
        // act on the files as they are at click time.
        boolean hasData = checkForData(issuePreview);

        // Root folder of the issue's files; the remove action deletes it together with everything
        // beneath it.
        final File issueFolder = new File(Paths.buildIssuePath(activity, issuePreview));
        final File excerptFolder = new File(issueFolder.getAbsolutePath() + "/excerpt");

        // Inflated with parent but with attachToRoot false, so the layout params come from parent
        // while ListView attaches the returned view itself.
        View view = inflater.inflate(R.layout.issue_overview, parent, false);
        this.background = ((ImageView) view.findViewById(R.id.issue_background));

        String thumbnailFile = Paths.extractFileName(issuePreview.getThumbnail(), "/");
        String imagePath = Paths.buildIssueThumbnailPath(activity, issuePreview);
        // The memory cache comes first and the file on disk second; when neither has the
        // thumbnail, the row keeps whatever image the layout gives it.
        Bitmap thumbnailBitmap = cache.get(imagePath);
        final File backgroundImage = new File(imagePath);
        // backgroundSet gates the usability hint at the end, which is only shown over a row whose
        // thumbnail was drawn.
        boolean backgroundSet = false;
        if (thumbnailBitmap != null){
            this.background.setImageDrawable(new BitmapDrawable(activity.getResources(), thumbnailBitmap));
            backgroundSet = true;
        } else if(backgroundImage.exists()) {
            // Decoded once and then stored in the cache under its path, so the next build of this
            // row takes the cache branch.
            final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            this.background.setImageDrawable(new BitmapDrawable(this.activity.getResources(), bitmap));
            cache.put(imagePath, bitmap);
            backgroundSet = true;
        }

        ImageView downloadingBackground = (ImageView) view.findViewById(R.id.issue_downloading_overlay);
        // Setting any click listener makes the overlay clickable, so while it is visible it takes
        // taps that would otherwise reach the thumbnail below it.
        downloadingBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        // create view elements and connect them with the layout xml file
        final TextView menuTitle = (TextView) view.findViewById(R.id.issue_menu_title);
        menuTitle.setText(issuePreview.getTitle());

        final TextView menuDescription = (TextView) view.findViewById(R.id.issue_menu_description);
        menuDescription.setText(issuePreview.getDescription());

        final LinearLayout menu = (LinearLayout) view.findViewById(R.id.issue_menu_background);

        final ImageView menuButton = (ImageView) view.findViewById(R.id.issue_menu_open);
        // hide menu
        menu.setVisibility(View.GONE);

        // Toggles the menu, swapping the icon between btn_minus and btn_open and the button
        // background between the active and normal theme colours; both icons get the row's filter
        // so they match the other buttons.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menu.getVisibility() == View.GONE) {
                    // open menu
                    Drawable newImage = activity.getResources().getDrawable(R.drawable.btn_minus);
                    newImage.setColorFilter(filter);
                    menuButton.setImageDrawable(newImage);
                    menuButton.setBackgroundColor(Color.parseColor(theme.getIconActiveBgKC()));
                    menu.setVisibility(View.VISIBLE);
                } else {
                    // close menu
                    Drawable newImage = activity.getResources().getDrawable(R.drawable.btn_open);
                    newImage.setColorFilter(filter);
                    menuButton.setImageDrawable(newImage);
                    menuButton.setBackgroundColor(Color.parseColor(theme.getIconBgKb()));
                    menu.setVisibility(View.GONE);
                }

            }
        });

        final ImageView issueBackground = (ImageView) view.findViewById(R.id.issue_background);
        issueBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Files present: a tap on the thumbnail opens the issue directly.
                if(checkForData(issuePreview)) {
                    // Create intent for IssueActivity with parameter
                    Intent issue = new Intent(activity, IssueActivity.class);
                    issue.putExtra("channelToken", channelToken);
                    // Unlike the download button's open path, this one adds
                    // FLAG_ACTIVITY_NO_HISTORY, so IssueActivity is not kept in the back stack
                    // once the user leaves it.
                    issue.setFlags(issue.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    issue.putExtra("issueId", issuePreview.getIssueId());
                    activity.startActivity(issue);
                } else {
                    // Without files, a tap on the thumbnail does exactly what the menu button
                    // does, which brings up the Read and Excerpt actions.
                    if (menu.getVisibility() == View.GONE) {
                        // open menu
                        Drawable newImage = activity.getResources().getDrawable(R.drawable.btn_minus);
                        newImage.setColorFilter(filter);
                        menuButton.setImageDrawable(newImage);
                        menuButton.setBackgroundColor(Color.parseColor(theme.getIconActiveBgKC()));
                        menu.setVisibility(View.VISIBLE);
                    } else {
                        // close menu
                        Drawable newImage = activity.getResources().getDrawable(R.drawable.btn_open);
                        newImage.setColorFilter(filter);
                        menuButton.setImageDrawable(newImage);
                        menuButton.setBackgroundColor(Color.parseColor(theme.getIconBgKb()));
                        menu.setVisibility(View.GONE);
                    }
                }
            }
        });


        final LinearLayout containerShare = (LinearLayout) view.findViewById(R.id.issuepreview_menu_share);
        final TextView shareText = (TextView) view.findViewById(R.id.issuepreview_menu_sharetext);
        final LinearLayout shareButtons = (LinearLayout) view.findViewById(R.id.issuepreview_menu_sharebuttons);
        final ImageView shareButton = (ImageView) view.findViewById(R.id.issuepreview_menu_sharebutton);

        // Switches the share area between its text label and its row of share buttons; the share
        // button shows the active colour only while the buttons are visible.
        containerShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareText.getVisibility() == View.GONE) {
                    shareButton.setBackgroundColor(Color.parseColor(theme.getIconBgKb()));
                    shareButtons.setVisibility(View.GONE);
                    shareText.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setBackgroundColor(Color.parseColor(theme.getIconActiveBgKC()));
                    shareButtons.setVisibility(View.VISIBLE);
                    shareText.setVisibility(View.GONE);
                }

            }
        });

        ImageView file = (ImageView) view.findViewById(R.id.issuepreview_menu_sharefiles);
        // Reachable only when shareContent is true, because setIssuePreviewStyle hides this button
        // otherwise.
        file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create intent for Fileshare with parameter
                Intent issue = new Intent(activity, FileShareActivity.class);
                issue.putExtra("channelToken", channelToken);
                issue.putExtra("issueId", issuePreview.getIssueId());
                activity.startActivity(issue);
            }
        });

        ImageView shareFbButton = (ImageView) view.findViewById(R.id.issuepreview_menu_sharefacebook);
        shareFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third argument selects the share target inside ChannelActivity.copyAndShare;
                // the issue id and the thumbnail's path go with it.
                activity.copyAndShare(String.valueOf(issuePreview.getIssueId()), backgroundImage.getAbsolutePath(), "facebook");
            }
        });

        ImageView shareTwButton = (ImageView) view.findViewById(R.id.issuepreview_menu_sharetwitter);
        shareTwButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.copyAndShare(String.valueOf(issuePreview.getIssueId()), backgroundImage.getAbsolutePath(), "com.twitter.android");
            }
        });

        ImageView shareMailButton = (ImageView) view.findViewById(R.id.issuepreview_menu_sharemail);
        shareMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.copyAndShare(String.valueOf(issuePreview.getIssueId()), backgroundImage.getAbsolutePath(), "gmail");
            }
        });

        // A final copy, so the anonymous listeners below can capture it.
        final boolean finalShareContent = shareContent;
        // Styling runs once the share listeners are set and returns the same view, so finalView
        // and view are one object.
        final View finalView = setIssuePreviewStyle(theme, filter, view, hasData, issuePreview.isDownloading(), finalShareContent);

        final LinearLayout download = (LinearLayout) finalView.findViewById(R.id.issue_menu_download);
        download.setOnClickListener(new View.OnClickListener() {
            // Read from the map when the listener is created, so a row rebuilt while its issue is
            // downloading can still cancel the running task.
            private GetIssueFilesAsyncTask task = tasks.get(issuePreview.getIssueId());

            @Override
            public void onClick(View v) {
                // issue files are present, open the issue
                if(checkForData(issuePreview)) {
                    Intent issue = new Intent(activity, IssueActivity.class);
                    issue.putExtra("channelToken", channelToken);
                    issue.putExtra("issueId", issuePreview.getIssueId());
                    activity.startActivity(issue);
                } else {
                    // Without files the button means Read or Cancel, depending on the activity's
                    // downloading flag; offline, neither is attempted and only a toast is shown.
                    if(activity.isOnline()) {
                        // start new issue download
                        if(!activity.getIssueDownloading(issuePreview.getIssueId())) {
                            // inform controller about downloading issue
                            issuePreview.setDownloading(true);
                            // The preview and the activity are flagged before the task starts, so
                            // a second tap, even on a rebuilt row, sees the download as running
                            // and takes the cancel path.
                            activity.setIssueDownloading(issuePreview.getIssueId(), true);

                            this.task = new GetIssueFilesAsyncTask(IssuePreviewsAdapter.this, activity, jalnodorApi, issuePreview, channelToken, finalView, filter);
                            // Runs on the shared thread pool rather than the serial default
                            // executor, so downloads of several issues can progress at once.
                            this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            // Stored by issue id, so a row built later can look up this task and
                            // cancel it.
                            tasks.put(issuePreview.getIssueId(), this.task);

                            // hasData is passed as false because the files are not there yet; with
                            // downloading now true, the row shows the downloading overlay and a
                            // Cancel label.
                            setIssuePreviewStyle(theme, filter, finalView, false, issuePreview.isDownloading(), finalShareContent);
                        } else {
                            if(this.task != null) {
                                // cancel(true) may interrupt the task's worker thread; the flags
                                // are then cleared on both the preview and the activity, and the
                                // row is restyled back to Read.
                                this.task.cancel(true);

                                // inform controller about downloading issue
                                issuePreview.setDownloading(false);
                                activity.setIssueDownloading(issuePreview.getIssueId(), false);

                                setIssuePreviewStyle(theme, filter, finalView, false, issuePreview.isDownloading(), finalShareContent);
                            }
                            // no task known for this download => reset the downloading state
                            else {
                                // inform controller about downloading issue
                                issuePreview.setDownloading(false);
                                // Clears a downloading flag that has no task in this listener, so
                                // the next tap can start a fresh download.
                                activity.setIssueDownloading(issuePreview.getIssueId(), false);

                                setIssuePreviewStyle(theme, filter, finalView, false, issuePreview.isDownloading(), finalShareContent);
                            }
                        }
                    } else {
                        activity.noInternetToast();
                    }
                }
            }
        });

        LinearLayout excerpt = (LinearLayout) finalView.findViewById(R.id.issue_menu_show);
        excerpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // issue is read, offer clearing of files
                if(IssuePreviewsAdapter.this.checkForData(issuePreview)) {
                    new AlertDialog.Builder(IssuePreviewsAdapter.this.activity)
                        .setTitle(IssuePreviewsAdapter.this.activity.getResources().getString(R.string.info))
                        .setMessage(IssuePreviewsAdapter.this.activity.getResources().getString(R.string.delete_message))
                        .setPositiveButton(IssuePreviewsAdapter.this.activity.getResources().getString(R.string.remove), new DialogInterface.OnClickListener() {
                            // deleteQuietly removes the folder and its contents without reporting
                            // failure; the restyle then calls checkForData again rather than
                            // assuming false, so the row shows whatever is actually left on disk.
                            public void onClick(DialogInterface dialog, int which) {
                                // remove files
                                FileUtils.deleteQuietly(issueFolder);

                                // change the issues preview style
                                setIssuePreviewStyle(theme, filter, finalView, IssuePreviewsAdapter.this.checkForData(issuePreview), issuePreview.isDownloading(), finalShareContent);
                            }
                        })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
                }
                // issue is not present yet, open or download the excerpt
                else {
                    // Connectivity is checked first, so an offline device gets the no-internet
                    // toast even when the excerpt's files are already on disk.
                    if(activity.isOnline()) {
                        if(checkForData(issuePreview, true)) {
                            Intent issue = new Intent(activity, IssueActivity.class);
                            issue.putExtra("channelToken", channelToken);
                            issue.putExtra("issueId", issuePreview.getIssueId());
                            issue.putExtra("isExcerpt", true);
                            activity.startActivity(issue);
                        } else if(URLUtil.isValidUrl(issuePreview.getExcerptUrl())) {
                            GetIssueExcerptFilesAsyncTask task = new GetIssueExcerptFilesAsyncTask(activity, jalnodorApi, issuePreview, channelToken);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            activity.noExcerptToast();
                        }
                    } else {
                        activity.noInternetToast();
                     }
                }
            }
        });

        FrameLayout usabilityHint = (FrameLayout) finalView.findViewById(R.id.usability_hint);
        // Hidden by default; only the first row, with a drawn thumbnail, may show it.
        usabilityHint.setVisibility(View.GONE);
        // show usability hint only if as first issue, if it was not seen yet and if the background is loaded
        if(backgroundSet && position == 0) {
            SharedPreferences settings = activity.getApplicationContext().getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            // issue_hint defaults to false, so the hint keeps appearing on row 0 until the user
            // dismisses it once.
            boolean issueHint = settings.getBoolean("issue_hint", false);
            if(!issueHint) {
                usabilityHint.setVisibility(View.VISIBLE);
                // add button functionality
                ImageButton usabilityHintButton = (ImageButton) finalView.findViewById(R.id.usability_hint_button);
                usabilityHintButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        usabilityHint.setVisibility(View.GONE);

                        SharedPreferences settings = activity.getApplicationContext().getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("issue_hint", true);
                        // commit writes synchronously, so the flag is stored before the
                        // demonstration starts and any later build of row 0 skips the hint.
                        editor.commit();

                        // delay the steps so the user can follow them
                        v.postDelayed(new Runnable() {
                            // The first step, 800 ms after dismissal, only highlights the menu
                            // button.
                            public void run() {
                                // highlight menuButton
                                menuButton.setBackgroundColor(Color.parseColor(theme.getIconActiveBgKC()));
                            }
                        }, 800);

                        // The second step, at 1600 ms, opens the menu with the btn_minus icon,
                        // while the button keeps the active colour set by the first step. Both
                        // runnables are posted through the hint button, so they run on the UI
                        // thread.
                        v.postDelayed(new Runnable() {
                            public void run() {
                                // open menu
                                Drawable newImage = activity.getResources().getDrawable(R.drawable.btn_minus);
                                newImage.setColorFilter(filter);
                                menuButton.setImageDrawable(newImage);
                                menu.setVisibility(View.VISIBLE);
                            }
                        }, 1600);
                    }
                });
            }
        }

        return finalView;
    }

    /**
     * Applies theme colours plus state-dependent icons, labels and overlays to a row, and returns
     * the same view. hasData and currentlyDownloading select the state: files present and idle,
     * downloading, or absent and idle; shareContent decides whether the shared-files button stays.
     * The download and remove handlers call it again on a built row to switch state.
     */
    private View setIssuePreviewStyle(Theme theme, ColorFilter filter, View view, boolean hasData, boolean currentlyDownloading, boolean shareContent) {
        // set overlay to show status ( issue is downloading or available )
        ImageView backgroundOverlay = (ImageView) view.findViewById(R.id.issue_background_overlay);
        ImageView downloadingOverlay = (ImageView) view.findViewById(R.id.issue_downloading_overlay);
        // check if issue finished download
        if(hasData && !currentlyDownloading) {
            downloadingOverlay.setVisibility(View.GONE);
            backgroundOverlay.setVisibility(View.GONE);

        } else if(!hasData) {
            // use the same size as the background image
            View background = view.findViewById(R.id.issue_background);
            // Width and height are copied from the background's layout params as they are, so
            // MATCH_PARENT or WRAP_CONTENT values carry over and the overlay covers the same area.
            backgroundOverlay.setLayoutParams(new RelativeLayout.LayoutParams(background.getLayoutParams().width, background.getLayoutParams().height));
            backgroundOverlay.setVisibility(View.VISIBLE);
            // check if issue is still downloading
            if(currentlyDownloading) {
                downloadingOverlay.setVisibility(View.VISIBLE);
            } else {
                downloadingOverlay.setVisibility(View.GONE);
            }
        }

        LinearLayout menu = (LinearLayout) view.findViewById(R.id.issue_menu_background);
        menu.setBackgroundColor(Color.parseColor(theme.getPopupBgKa()));

        final TextView menuTitle = (TextView) view.findViewById(R.id.issue_menu_title);
        menuTitle.setTextColor(Color.parseColor(theme.getTitleColorKf()));

        final TextView menuDescription = (TextView) view.findViewById(R.id.issue_menu_description);
        menuDescription.setTextColor(Color.parseColor(theme.getDescriptionColorKD()));

        ImageView menuProgress = (ImageView) view.findViewById(R.id.issue_menu_download_progress);
        menuProgress.setBackgroundColor(Color.parseColor(theme.getIconActiveBgKC()));

        // button and text on download menu button
        ImageView menuDownloadButton = (ImageView) view.findViewById(R.id.issue_menu_download_button);
        ImageView menuDownloadButtonBackground = (ImageView) view.findViewById(R.id.issue_menu_download_background);
        menuDownloadButtonBackground.setBackgroundColor(Color.parseColor(theme.getIconBgKb()));

        TextView menuDownload = (TextView) view.findViewById(R.id.issue_menu_downloadtext);


        ImageView menuExcerptButton = (ImageView) view.findViewById(R.id.issue_menu_showbutton);
        menuExcerptButton.setBackgroundColor(Color.parseColor(theme.getIconBgKb()));

        TextView menuExcerpt = (TextView) view.findViewById(R.id.issue_menu_showtext);

        // set the behaviour of the menuButtons to call to an action
        Drawable menuDownloadImage, menuExcerptImage;
        // the issue files are present so the user may open the issue, activate the delete possibility
        if (hasData && !currentlyDownloading){
            // Present and idle gives Open plus Remove; any downloading state gives Cancel plus
            // Excerpt; absent and idle gives Read plus Excerpt. For example, hasData true with
            // currentlyDownloading true falls to the else branch and shows Cancel.
            menuDownloadImage = activity.getResources().getDrawable(R.drawable.btn_view);
            menuDownload.setText(activity.getResources().getString(R.string.open));

            menuExcerptImage = activity.getResources().getDrawable(R.drawable.btn_delete_small);
            menuExcerpt.setText(activity.getResources().getString(R.string.remove));
        }
        // the issue files are not present so the user may (try to) download the issue
        // or the files are indeed downloading so there must be a possibility to cancel the download
        else {
            // display cancel download
            if (currentlyDownloading){
                menuDownloadImage = activity.getResources().getDrawable(R.drawable.btn_close);
                menuDownload.setText(activity.getResources().getString(R.string.cancel));
            }
            // display download
            else {
                menuDownloadImage = activity.getResources().getDrawable(R.drawable.btn_read);
                menuDownload.setText(activity.getResources().getString(R.string.read));
            }

            menuExcerptImage = activity.getResources().getDrawable(R.drawable.btn_view);
            menuExcerpt.setText(activity.getResources().getString(R.string.excerpt));
        }


        // The filter is applied after the drawable is chosen, so every branch shares it; both
        // labels take the button colour as background and the popup colour as text.
        menuExcerptImage.setColorFilter(filter);
        menuExcerptButton.setImageDrawable(menuExcerptImage);
        menuExcerpt.setBackgroundColor(Color.parseColor(theme.getButtonBgKe()));
        menuExcerpt.setTextColor(Color.parseColor(theme.getPopupBgKa()));

        menuDownloadImage.setColorFilter(filter);
        menuDownloadButton.setImageDrawable(menuDownloadImage);
        menuDownload.setBackgroundColor(Color.parseColor(theme.getButtonBgKe()));
        menuDownload.setTextColor(Color.parseColor(theme.getPopupBgKa()));

        ImageView shareButton = (ImageView) view.findViewById(R.id.issuepreview_menu_sharebutton);
        shareButton.setBackgroundColor(Color.parseColor(theme.getIconBgKb()));
        Drawable imageShare = activity.getResources().getDrawable(R.drawable.btn_share_small);
        imageShare.setColorFilter(filter);
        shareButton.setImageDrawable(imageShare);

        TextView shareText = (TextView) view.findViewById(R.id.issuepreview_menu_sharetext);
        shareText.setBackgroundColor(Color.parseColor(theme.getButtonBgKe()));
        shareText.setTextColor(Color.parseColor(theme.getPopupBgKa()));

        ImageView filesShareButton = (ImageView) view.findViewById(R.id.issuepreview_menu_sharefiles);
        // The files button is only ever hidden here, never made visible again, so once a row is
        // styled without share content it stays gone on later restyles.
        if (shareContent) {
            filesShareButton.setBackgroundColor(Color.parseColor(theme.getIconBgKb()));
            Drawable imageShareFiles = activity.getResources().getDrawable(R.drawable.btn_folder);
            imageShareFiles.setColorFilter(filter);
            filesShareButton.setImageDrawable(imageShareFiles);
        } else {
            filesShareButton.setVisibility(View.GONE);
        }

        ImageView fbShareButton = (ImageView) view.findViewById(R.id.issuepreview_menu_sharefacebook);
        fbShareButton.setBackgroundColor(Color.parseColor(theme.getIconBgKb()));
        Drawable imageShareFb = activity.getResources().getDrawable(R.drawable.btn_facebook_small);
        imageShareFb.setColorFilter(filter);
        fbShareButton.setImageDrawable(imageShareFb);

        ImageView twShareButton = (ImageView) view.findViewById(R.id.issuepreview_menu_sharetwitter);
        twShareButton.setBackgroundColor(Color.parseColor(theme.getIconBgKb()));
        Drawable imageShareTw = activity.getResources().getDrawable(R.drawable.btn_twitter_small);
        imageShareTw.setColorFilter(filter);
        twShareButton.setImageDrawable(imageShareTw);

        ImageView mailShareButton = (ImageView) view.findViewById(R.id.issuepreview_menu_sharemail);
        mailShareButton.setBackgroundColor(Color.parseColor(theme.getIconBgKb()));
        Drawable imageShareMail = activity.getResources().getDrawable(R.drawable.btn_mail_small);
        imageShareMail.setColorFilter(filter);
        mailShareButton.setImageDrawable(imageShareMail);

        ImageView openIssueMenu = (ImageView) view.findViewById(R.id.issue_menu_open);
        Drawable openImage;

        // The toggle icon follows the menu's current visibility, so restyling while the menu is
        // open keeps the minus icon and the active colour; in getView the menu is still hidden at
        // this point, so a new row starts with btn_open.
        if(menu.getVisibility() == View.GONE) {
            openIssueMenu.setBackgroundColor(Color.parseColor(theme.getIconBgKb()));
            openImage = activity.getResources().getDrawable(R.drawable.btn_open);
        } else {
            openIssueMenu.setBackgroundColor(Color.parseColor(theme.getIconActiveBgKC()));
            openImage = activity.getResources().getDrawable(R.drawable.btn_minus);
        }
        openImage.setColorFilter(filter);
        openIssueMenu.setImageDrawable(openImage);

        FrameLayout usabilityHint = (FrameLayout) view.findViewById(R.id.usability_hint);
        // The hint is themed on every call, even while it is hidden, so it is ready when getView
        // shows it.
        usabilityHint.setBackgroundColor(Color.parseColor(theme.getPopupBgKa()));

        TextView usabilityHintText = (TextView) view.findViewById(R.id.usability_hint_text);
        usabilityHintText.setText(activity.getResources().getString(R.string.usage_hint_issue));
        usabilityHintText.setTextColor(Color.parseColor(theme.getTitleColorKf()));

        ImageView usabilityHintIcon = (ImageView) view.findViewById(R.id.usability_hint_icon);
        Drawable icon = activity.getResources().getDrawable(R.drawable.btn_circle);
        icon.setColorFilter(filter);
        usabilityHintIcon.setImageDrawable(icon);

		// Returns the view it was given, which lets getView chain the call.
		return view;
    }
}
