/*
 * Shows one channel's issue previews in a grid, with a header that holds a channel image, a
 * downloaded channel video or a video download button, and keeps a local database in step with the
 * Jalnodor API. onCreate works out the channel token from the intent extra, then the manifest
 * meta-data, then shared preferences. It then clears stale download flags, makes sure a Theme row
 * exists and builds the header and the adapter over currentIssues. Each onResume reloads previews
 * and theme from the database and, when online, starts GetIssueOverviewAsyncTask. That task saves
 * the full channel on first sync, or merges changes newer than the latest stored timestamp, then
 * refreshes the list, menus and styling on the UI thread. `issues` holds every visible preview,
 * and `currentIssues` holds the subset left after the category filter, whose tags are split on
 * '∆'.
 */
package com.jalnodor.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalnodor.app.R;
import com.jalnodor.app.api.JalnodorApi;
import com.jalnodor.app.api.impl.JalnodorApiException;
import com.jalnodor.app.components.GetChannelFilesAsyncTask;
import com.jalnodor.app.components.GetChannelVideoAsyncTask;
import com.jalnodor.app.components.HeaderGridView;
import com.jalnodor.app.components.IssuePreviewsAdapter;
import com.jalnodor.app.components.Paths;
import com.jalnodor.app.components.SendSubscriptionAsyncTask;
import com.jalnodor.app.components.SugarUtils;
import com.jalnodor.app.model.BookMark;
import com.jalnodor.app.model.Channel;
import com.jalnodor.app.model.ChannelMedia;
import com.jalnodor.app.model.IssuePreview;
import com.jalnodor.app.model.ShareContent;
import com.jalnodor.app.model.Theme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpException;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * Screen whose layout comes from activity_channel; the views, the optional extra and the API and
 * Gson instances are filled in by RoboGuice before onCreate's body runs.
 */
@ContentView(R.layout.activity_channel)
public class ChannelActivity extends JalnodorActivity {

    /**
     * Key of the optional intent extra read into channelToken; the same key is used to pass the
     * token on to the bookmark, privacy and tutorial screens.
     */
    public static final String EXTRA_CHANNEL_TOKEN = "channelToken";
    /**
     * Bundle key under which `issues` is saved in onSaveInstanceState and read back in onCreate.
     */
    public static final String BUNDLE_ISSUES_LIST = "issuePreviews";
    /**
     * Manifest meta-data key for the channel token; onCreate also uses it as the
     * shared-preferences key for the last fallback.
     */
    public static final String META_DATA_CHANNEL_TOKEN = "channel_token";

    @InjectView(R.id.issuesGrid)
    private HeaderGridView issuesGrid;

    @InjectView(R.id.channel_background)
    private LinearLayout container;

    /**
     * Left null when the intent has no such extra, which makes onCreate try meta-data and then
     * shared preferences.
     */
    @InjectExtra(value = EXTRA_CHANNEL_TOKEN, optional = true)
    private String channelToken;

    @Inject
    private JalnodorApi jalnodorApi;

    @Inject
    private Gson gson;

    /**
     * Every preview that passed the active/subscription check in loadIssuePreviewsByChannelToken;
     * it is the source for both category building and filtering. It is an ArrayList because
     * putParcelableArrayList needs one.
     */
    private ArrayList<IssuePreview> issues = new ArrayList<IssuePreview>();
    /**
     * Filtered subset passed to the adapter at construction; the code clears and refills this same
     * list object in place and then notifies the adapter.
     */
    private List<IssuePreview> currentIssues = new ArrayList<IssuePreview>();
    private IssuePreviewsAdapter issuePreviewsAdapter;

    /**
     * Tint for the video button icon, rebuilt from the theme's icon colour whenever channelTheme
     * is reloaded.
     */
    private ColorFilter filter;
    private Channel channel = null;
    private List<String> categories = new ArrayList<String>();
    /**
     * Stays null until onCreateOptionsMenu runs, so each method that touches the category submenu
     * is only reached once a menu exists.
     */
    private Menu menu;
    private RelativeLayout overViewThumbNail;

    private Theme channelTheme;
    /**
     * Decides whether a click on the download header starts or cancels the video download, and
     * whether the button shows the cancel or the download icon.
     */
    private boolean isDownloading = false;
    /**
     * Last video download task started from the header, kept so that a second click can cancel it.
     */
    private GetChannelVideoAsyncTask task;

    @Override
    protected void onResume() {
        // checkSubscription runs first because it may overwrite channelToken from meta-data before
        // the theme and previews are looked up.
        super.onResume();
        checkSubscription();
        // A row is expected here because storeDefaultTheme in onCreate creates one when none
        // exists for this token.
        channelTheme = SugarUtils.findOne(Theme.class, "channel_token", channelToken);
        // Colour is used as both multiplier and addend: with a channel value of 128, a black icon
        // pixel becomes 0*128/255+128 = 128 and a white one becomes 255+128, clamped to 255.
        filter = new LightingColorFilter(Color.parseColor(channelTheme.getIconColorKIcon()), Color.parseColor(channelTheme.getIconColorKIcon()));
        // Shows the cached previews from the database at once, before the network refresh
        // finishes.
        loadIssuePreviewsByChannelToken(channelToken);

        if (isOnline()) {
            // Runs on the thread pool so the fetch does not wait behind other tasks started with
            // plain execute(), which run one at a time.
            new GetIssueOverviewAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // On the first resume the options menu has not been created yet; onCreateOptionsMenu then
        // does the same building itself.
        if (menu != null) {
            // The true parameter will reset to default 'all'
            showIssuesByCheckedCategories(true);
            buildCategorySubMenus();
            styleActionBarIcons(channelToken, menu, false);


        }
        styleOverViewThumbNail();
        styleActionBar(channelToken);
        checkIfBookmarks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setIcon(getResources().getDrawable(R.drawable.actionbar_icon_transparent));

        // if no channel token found yet, try to fetch it from the manifest meta-data
        if (channelToken == null) {
            try {
                // metaData is null when the manifest has no meta-data, and the resulting
                // NullPointerException is caught below.
                ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                channelToken = ai.metaData.getString(META_DATA_CHANNEL_TOKEN);
                if (channelToken == null || channelToken.isEmpty()) {
                    Log.e("jalnodor", "Failed to load channel token from meta-data. Channel token is empty");
                }
            } catch (PackageManager.NameNotFoundException nnfe) {
                Log.e("jalnodor", "Failed to load channel token from meta-data", nnfe);
            } catch (NullPointerException e) {
                Log.e("jalnodor", "Failed to load meta-data, NullPointer: " + e.getMessage());
            }
            // Last fallback; channelToken can still be null after this, and later database lookups
            // then run with a null token.
            if (channelToken == null) {
                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                channelToken = sharedPref.getString(META_DATA_CHANNEL_TOKEN, null);
            }
        }
        Log.i("jalnodor", "Starting with channel token: " + channelToken);

        // Checks if any issuePreviews still appear as downloading
        // If so, reset the downloading status back to default.
        resetDownloadingIssuePreviews(channelToken);

        // Only after a configuration change or process restore. The saved list replaces `issues`
        // and is copied into currentIssues, although the next onResume reloads both from the
        // database.
        if (savedInstanceState != null && savedInstanceState.get(BUNDLE_ISSUES_LIST) != null) {
            channelTheme = SugarUtils.findOne(Theme.class, "channel_token", channelToken);
            issues.clear();
            issues = (ArrayList<IssuePreview>) savedInstanceState.get(BUNDLE_ISSUES_LIST);
            currentIssues.addAll(issues);
        }
        // Guarantees a Theme row for this token, so the theme lookups in onResume and in
        // onPostExecute find one.
        storeDefaultTheme();
        styleActionBar(channelToken);
        setThemeStyles(channelToken, R.id.channel_background);

        // Create the icon and add it to the grid as the first indexed item(index 0).
        overViewThumbNail = (RelativeLayout) getLayoutInflater().inflate(R.layout.channel_header, null);
        // The header takes the grid's first position; styleOverViewThumbNail and
        // onChannelVideoDownloadFinished may later remove it and add a different header.
        issuesGrid.addHeaderView(overViewThumbNail);
        issuePreviewsAdapter = new IssuePreviewsAdapter(this, channelToken, currentIssues, jalnodorApi, gson);
        issuesGrid.setAdapter(issuePreviewsAdapter);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The casts expect the background to be a LayerDrawable with a BitmapDrawable at index 1.
        // The bitmap is recycled to free its memory and then detached so the recycled bitmap is
        // never drawn.
        LayerDrawable layer = (LayerDrawable) container.getBackground();
        if(layer != null){
            if (((BitmapDrawable)layer.getDrawable(1)).getBitmap() != null){
                ((BitmapDrawable)layer.getDrawable(1)).getBitmap().recycle();
                container.setBackground(null);
            }
        }
    }
    /**
     * Check if the app has been started through a subscription authorize with deep linking
     */
    private void checkSubscription(){
        Log.d("LOG", "checkSubscription");
        try {
            // Data is present only when the activity was started from a link; a normal launch
            // skips the whole method.
            Uri data = getIntent().getData();
            if (data != null) {
                String subscriberId;
                String subscriptionChannelToken = "";

                ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                // Replaces channelToken with the meta-data value even when an intent extra
                // supplied one; a null metaData throws here and ends in the catch below.
                channelToken = bundle.getString(META_DATA_CHANNEL_TOKEN);
                if (channelToken != null && !channelToken.isEmpty()) {
                    subscriptionChannelToken = channelToken;
                }

                // Only a non-empty "subscriber" query parameter marks the user as subscribed and
                // notifies the API.
                subscriberId = data.getQueryParameter("subscriber");
                String version = "";
                if (subscriberId != null && !subscriberId.isEmpty()) {
                    SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                            getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // commit writes synchronously, so loadIssuePreviewsByChannelToken, which runs
                    // later in the same onResume, already sees the flag and includes subscription
                    // issues.
                    editor.putBoolean("subscribed", true);
                    editor.commit();

                    PackageManager pm = getApplicationContext().getPackageManager();
                    try {
                        PackageInfo info = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
                        // Version stays an empty string if the lookup fails or versionCode is 0.
                        int versionCode = info.versionCode;
                        if (versionCode > 0) {
                            version = versionCode + "";
                        }
                    } catch (Exception ex) {
                    }

                    // Send a trigger to Jalnodor API to indicate that a user is suscribed

                    SendSubscriptionAsyncTask subscriptionTask = new SendSubscriptionAsyncTask(subscriberId, subscriptionChannelToken, version, jalnodorApi);
                    // Because onResume calls this method with the same intent every time, the
                    // subscription is sent again on each resume while the intent keeps its data.
                    subscriptionTask.execute();

                }
            }
        } catch (Exception e){
            // Any failure, including a missing metaData bundle, is only logged, so the screen
            // still opens.
            Log.e("ERROR", e.toString());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Kept for the filtering, submenu and bookmark methods, which cannot run before the menu
        // exists.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_channel_activity, menu);
        styleActionBarIcons(channelToken,menu, false);
        // Check if bookmark button should be visible
        checkIfBookmarks();
        // Get the dynamic categories to fill the sub-menu.
        buildCategorySubMenus();
        return true;
    }

    /**
     * The first menu item holds the category submenu, whose item 0 is the "all" entry. showAll
     * restores every issue and leaves only "all" checked. Otherwise issues whose tags share at
     * least one checked category are kept. For example, with "sport" checked, an issue tagged
     * "news∆sport" is added once, thanks to the break.
     */
    private void showIssuesByCheckedCategories(boolean showAll) {
        currentIssues.clear();
        List<String> currentCategories = new ArrayList<String>();
        SubMenu subMenu = menu.getItem(0).getSubMenu();

        if(showAll) {
            currentIssues.addAll(issues);
            for (int j = 1; j < subMenu.size(); j++) {
                subMenu.getItem(j).setChecked(false);
            }
            subMenu.getItem(0).setChecked(true);
        } else {
            subMenu.getItem(0).setChecked(false);
            for (int i = 1; i < subMenu.size(); i++) {
                // Titles are collected by item text; the duplicate check keeps a category from
                // being counted twice.
                if (subMenu.getItem(i).isChecked() && !currentCategories.contains(subMenu.getItem(i).toString())) {
                    currentCategories.add(subMenu.getItem(i).toString());
                }
            }

            // When nothing is checked the method falls back to showing everything. The loop below
            // then adds nothing, because currentCategories is empty.
            if (currentCategories.size() == 0) {
                showIssuesByCheckedCategories(true);
            }

            for (IssuePreview issuePreview : issues) {
                for (String category : currentCategories) {
                    // The regex "\\∆" matches the ∆ character literally, so a tag string such as
                    // "a∆b" splits into "a" and "b".
                    if (Arrays.asList(issuePreview.getTags().split("\\∆")).contains(category)) {
                        currentIssues.add(issuePreview);
                        break;
                    }
                }
            }
        }
        issuePreviewsAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the submenu from the tags of `issues`. Empty tags are skipped and duplicates
     * removed, the rest is sorted and the "all" label is put first. Items get ids 1..n. For
     * example, tags "b∆a" and "a" give [all, a, b] with ids 1, 2 and 3, and "all" starts checked.
     */
    private void buildCategorySubMenus() {
        if (menu != null) {
            SubMenu subMenu = menu.getItem(0).getSubMenu();
            subMenu.clear();
            categories = new ArrayList<String>();
            for(IssuePreview issuePreview : issues) {
                if (issuePreview != null) {
                    String[] tags = issuePreview.getTags().split("\\∆");
                    for (String tag : tags) {
                        if (!tag.equals("")) {
                            if (!categories.contains(tag)) {
                                categories.add(tag);
                            }
                        }
                    }
                }
            }
            Collections.sort(categories);
            categories.add(0,getResources().getString(R.string.categories_all));
            int i = 0;
            for (String tag : categories) {
                MenuItem item = subMenu.add(0, i + 1, 0, tag);
                item.setCheckable(true);
                i++;
            }
            subMenu.getItem(0).setChecked(true);
        }
    }

    /**
     * The bookmark action is visible only when at least one bookmark exists for this channel.
     */
    private void checkIfBookmarks(){
        List<BookMark> bookMarks = SugarUtils.findAll(BookMark.class, "channel_token", channelToken);

        if (menu != null && bookMarks.size() == 0) {
            menu.findItem(R.id.channel_menu_bookmark).setVisible(false);
        } else if (menu != null){
            menu.findItem(R.id.channel_menu_bookmark).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A category item is recognised by its title being in `categories`. Its check is toggled,
        // and a title containing the "all" label resets the filter while any other re-filters by
        // checked items.
        if (categories.contains(item.toString())) {
            item.setChecked(!item.isChecked());
            showIssuesByCheckedCategories(item.toString().contains(getResources().getString(R.string.categories_all)));
        }

        switch (item.getItemId()) {
            case R.id.channel_menu_bookmark:
                Intent bookmarkIntent = new Intent(this, BookmarkOverviewActivity.class);
                bookmarkIntent.putExtra(EXTRA_CHANNEL_TOKEN, channelToken);
                startActivity(bookmarkIntent);
                break;
            case R.id.channel_menu_copyright:
                Intent infoIntent = new Intent(this, PrivacyPolicyActivity.class);
                infoIntent.putExtra(EXTRA_CHANNEL_TOKEN, channelToken);
                // NO_HISTORY keeps the privacy screen out of the back stack once the user leaves
                // it.
                infoIntent.setFlags(infoIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(infoIntent);
                break;
            case R.id.channel_menu_tutorial:
                startActivity(new Intent(this, TutorialActivity.class).putExtra(EXTRA_CHANNEL_TOKEN, channelToken));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Causes the home screen to be shown again so that the app can be closed.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Store default theme
     */
    private void storeDefaultTheme() {
        // Only when no Theme row exists for this token: the bundled background pattern is copied
        // first, and a theme built from string resources is saved and used.
        List<Theme> dataBaseThemeList = SugarUtils.findAll(Theme.class, "channel_token", channelToken);
        if (dataBaseThemeList.size() == 0) {
            copyBackgroundAssetFile();
            Theme defaultTheme = new Theme();
            defaultTheme.setChannelToken(channelToken);
            defaultTheme.setTitleColorKf(getResources().getString(R.string.colorF));
            defaultTheme.setDescriptionColorKD(getResources().getString(R.string.colorD));
            defaultTheme.setIconActiveBgKC(getResources().getString(R.string.colorC));
            defaultTheme.setIconColorKIcon(getResources().getString(R.string.colorIcon));
            defaultTheme.setIconBgKb(getResources().getString(R.string.colorB));
            defaultTheme.setPopupBgKa(getResources().getString(R.string.colorA));
            defaultTheme.setButtonBgKe(getResources().getString(R.string.colorE));
            defaultTheme.setGradientKScreen1(getResources().getString(R.string.screenBackgroundColor1));
            defaultTheme.setGradientKScreen2(getResources().getString(R.string.screenBackgroundColor2));
            defaultTheme.setBgImage(getResources().getString(R.string.backgroundImageResourceName));
            defaultTheme.save();
            channelTheme = defaultTheme;
        }
    }

    /**
     * Copy background asset file to internal storage so it can be used to generate a bitmap.
     *
     */
    private void copyBackgroundAssetFile(){
        AssetManager assetManager = getAssets();
        // Fixed asset name; it is copied under the same name into this channel's directory.
        String filename = "background_pattern.png";
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(filename);
            File dir = new File(Paths.buildChannelPath(this, channelToken));
            // Creates the channel directory if it is missing; its result is not checked, and a
            // failure shows up as an IOException when the output stream is opened.
            dir.mkdirs();
            File outFile = new File(Paths.buildChannelPath(this, channelToken), filename);
            out = new FileOutputStream(outFile);
            copyFile(in, out);
        } catch(IOException e) {
            Log.e("jalnodor", "Failed to copy asset file: " + filename, e);
        }
        finally {
            // Each stream is closed in its own try, so a failing close of one still lets the other
            // be closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("jalnodor", "Failed to close InputStream "+ e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("jalnodor", "Failed to close OutputStream"+ e);
                }
            }
        }
    }

    /**
     * Copy contents of one stream to another.
     *
     * @param in
     * @param out
     * @throws IOException
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks and writes only the bytes actually read. A 2500-byte file is
        // written as 1024, 1024 and 452. The caller owns and closes both streams.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the unfiltered list is saved; the category filter state is rebuilt from the menu.
        outState.putParcelableArrayList(BUNDLE_ISSUES_LIST, issues);
        super.onSaveInstanceState(outState);
    }


    // Fetch the channel media from the database and show it in the grid header:
    // an image, the downloaded video, or a download button if the video
    // hasn't been downloaded yet.
    public void styleOverViewThumbNail() {
        List<ChannelMedia> channelMedias = SugarUtils.findAll(ChannelMedia.class, "channel_token", channelToken);

        if (channelMedias.size() != 0) {
            // Only the first media row of the channel is used for the header.
            ChannelMedia channelMedia = channelMedias.get(0);
            String channelMediaUrl = channelMedia.getUrl();
            String fileName = Paths.extractFileName(channelMediaUrl, "/");
            // The local copy is expected at the channel directory plus the file name taken from
            // the media URL.
            String path = Paths.buildChannelPath(this, channelToken) + fileName;

            // Set any styleAsset changes
            setThemeStyles(channelToken, R.id.channel_background);

            // The media type is chosen by a substring test on the path, so ".mp4" anywhere in it
            // selects the video branch.
            if (path.contains(".mp4")) {
                File file = new File(path);
                if (file.exists()) {
                    // Video already on disk: the header becomes the playable video holder.
                    onChannelVideoDownloadFinished();
                } else {
                    // The old header is removed before a download button header is inflated and
                    // added in its place.
                    issuesGrid.removeHeaderView(overViewThumbNail);
                    overViewThumbNail = (RelativeLayout) getLayoutInflater().inflate(R.layout.download_button, null);
                    overViewThumbNail.setGravity(Gravity.CENTER);
                    setVideoButtonStyle(false);
                    overViewThumbNail.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The first click starts the download on the thread pool and marks it
                            // running. A later click cancels it with interruption and clears the
                            // flag. Either way the button is restyled for the new state.
                            if (isOnline()) {
                                if (!isDownloading) {
                                    task = new GetChannelVideoAsyncTask(ChannelActivity.this, channelToken, overViewThumbNail, issuePreviewsAdapter);
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    setDownloading(true);
                                } else {
                                    task.cancel(true);
                                    setDownloading(false);
                                }
                                setVideoButtonStyle(false);
                            } else {
                                noInternetToast();
                            }
                        }
                    });
                    issuesGrid.addHeaderView(overViewThumbNail);

                }
            } else if (path.contains(".jpg") || path.contains(".png")) {
                File imageFile = new File(path);
                if (imageFile.exists()) {
                    BitmapDrawable image = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(path));
                    ImageView thumbNailBackground = (ImageView) overViewThumbNail.findViewById(R.id.channel_header_image);
                    if(image != null && image.getBitmap() != null) {
                        // Header height is screen width divided by width/height. For example, a
                        // 1600x900 image on a 1080 px wide screen gives 1080/1.7778, which
                        // truncates to 607 px.
                        float aspectRatio = (float) image.getBitmap().getWidth() / (float) image.getBitmap().getHeight();
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        overViewThumbNail.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((displaymetrics.widthPixels / aspectRatio))));
                        // The image view gets RelativeLayout params because it sits inside the
                        // RelativeLayout header.
                        thumbNailBackground.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((displaymetrics.widthPixels / aspectRatio))));
                        thumbNailBackground.setImageDrawable(image);
                    }
                }
            }
            // Notifies the adapter after the header may have changed.
            issuePreviewsAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Set styling for the button represented on the overViewThumbNail when a channel video
     * is present or not.
     *
     * @param hasFile - determine if a channel video has been downloaded or not.
     */
    private void setVideoButtonStyle(boolean hasFile) {
        // Looked up in whatever header is current, so both the download button and video holder
        // layouts must contain these ids, or the calls below fail on null.
        RelativeLayout buttonBackground = (RelativeLayout)overViewThumbNail.findViewById(R.id.channel_video_download_button);
        ImageView videoBackground = (ImageView)overViewThumbNail.findViewById(R.id.channel_video_download_background);
        ImageView videoButton = (ImageView)overViewThumbNail.findViewById(R.id.channel_video_download_icon);

        ImageView downloadProgress = (ImageView) overViewThumbNail.findViewById(R.id.channel_video_download_progress);
        TextView videoText = (TextView)overViewThumbNail.findViewById(R.id.download_button_text);


        // Theme colours are stored as strings and parsed here; a malformed value makes
        // Color.parseColor throw.
        buttonBackground.setBackgroundColor(Color.parseColor(channelTheme.getButtonBgKe()));
        downloadProgress.setBackgroundColor(Color.parseColor(channelTheme.getIconActiveBgKC()));
        videoBackground.setBackgroundColor(Color.parseColor(channelTheme.getIconBgKb()));
        videoText.setTextColor(Color.parseColor(channelTheme.getPopupBgKa()));
        Drawable videoIcon;

        // Three states: a downloaded file shows play/start; a running download shows close/cancel;
        // otherwise download.
        if(hasFile){
            videoIcon = getResources().getDrawable(R.drawable.btn_play);
            videoText.setText(getResources().getString(R.string.start));
        } else{

            if(isDownloading) {
                videoIcon = getResources().getDrawable(R.drawable.btn_close);
                videoText.setText(getResources().getString(R.string.cancel));
            }
            else {
                videoIcon = getResources().getDrawable(R.drawable.btn_download);
                videoText.setText(getResources().getString(R.string.download));
            }
        }
        videoIcon.setColorFilter(filter);
        videoButton.setImageDrawable(videoIcon);
    }

    /**
     * Replaces the grid header with a video holder for the downloaded channel video.
     * Clicking the header toggles between playing and pausing the video.
     */
    public void onChannelVideoDownloadFinished(){
        // Expects a ChannelMedia row for this token whose file has already been written to the
        // path built below.
        ChannelMedia channelMedia = SugarUtils.findOne(ChannelMedia.class, "channel_token", channelToken);
        String channelMediaUrl = channelMedia.getUrl();
        String fileName = Paths.extractFileName(channelMediaUrl, "/");
        String path = Paths.buildChannelPath(this, channelToken) + fileName;

        // Get the screen width so the width of the videoplayer can be defined by aspect ratio
        // and the same size as the app.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Gets the defined height and width of the video, will be used
        // to set the holder dimension to the same as the video.
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(path);
        String videoHeight = metaRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String videoWidth = metaRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

        // Scales the video to full screen width, multiplying before dividing to keep integer
        // precision. A 1280x720 video on a 1080 px screen gives 1080*720/1280 = 607 px. The
        // metadata must hold both dimensions, or Integer.valueOf throws.
        int holderHeight = displaymetrics.widthPixels*Integer.valueOf(videoHeight)/Integer.valueOf(videoWidth);
        LinearLayout.LayoutParams lp = new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, holderHeight);
        issuesGrid.removeHeaderView(overViewThumbNail);
        overViewThumbNail = (RelativeLayout) getLayoutInflater().inflate(R.layout.video_holder, null);
        overViewThumbNail.setLayoutParams(lp);
        issuesGrid.addHeaderView(overViewThumbNail);

        // The play button overlay is visible while paused and hidden while playing.
        final RelativeLayout playButton = (RelativeLayout)overViewThumbNail.findViewById(R.id.play_button);
        setVideoButtonStyle(true);
        final VideoView videoHolder = (VideoView)overViewThumbNail.findViewById(R.id.video_holder);
        videoHolder.setVideoURI(Uri.parse(path));
        videoHolder.setVisibility(View.VISIBLE);
        overViewThumbNail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click on the header toggles between pausing and starting playback.
                if(videoHolder.isPlaying()){
                    playButton.setVisibility(View.VISIBLE);
                    videoHolder.pause();
                } else {
                    playButton.setVisibility(View.GONE);
                    videoHolder.start();
                }
            }
        });
    }

    /**
     * The parameter shadows the field. Rows are sorted by IssuePreview's natural order. A row is
     * shown only if it is active and, when it is a subscription issue, only if the "subscribed"
     * flag is set. The filter is reset, because both lists are refilled with every shown issue.
     */
    private void loadIssuePreviewsByChannelToken(String channelToken){

        issues.clear();
        currentIssues.clear();
        List<IssuePreview> issuePreviewList = SugarUtils.findAll(IssuePreview.class, "channel_token", channelToken);
        Collections.sort(issuePreviewList);
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        boolean subscribed = sharedPref
                .getBoolean("subscribed", false);

        for (IssuePreview issuePreview : issuePreviewList) {
            if (issuePreview.isActive() && !(issuePreview.isSubscription() && !subscribed)) {
                issues.add(issuePreview);
                currentIssues.add(issuePreview);
            }
        }
        issuePreviewsAdapter.notifyDataSetChanged();
    }

    /**
     * Merges an incremental API response into the database, matching media by channel_media_id and
     * previews by issue_id. New rows are saved. Existing rows are overwritten field by field, and
     * for previews the local issue files and bookmarks are also deleted, so changed issues must be
     * fetched again.
     */
    private void updateChannel(Channel dataBaseChannel, Channel apiChannel) {
        List<ChannelMedia> dataBaseChannelMediaList;
        List<IssuePreview> dataBaseIssuePreviewList;
        List<BookMark> bookMarks;
        File file;

        if (apiChannel.getChannelMediaList() != null) {
            for (ChannelMedia channelMedia : apiChannel.getChannelMediaList()) {
                dataBaseChannelMediaList = SugarUtils.findAll(ChannelMedia.class,  "channel_media_id", String.valueOf(channelMedia.getChannelMediaId()));
                if (dataBaseChannelMediaList.size() == 0) {
                    // New media is linked to the stored channel and the current token before
                    // saving.
                    channelMedia.setChannel(dataBaseChannel);
                    channelMedia.setChannelToken(channelToken);
                    channelMedia.save();
                } else {
                    dataBaseChannelMediaList.get(0).setChannelMediaId(channelMedia.getChannelMediaId());
                    dataBaseChannelMediaList.get(0).setUrl(channelMedia.getUrl());
                    dataBaseChannelMediaList.get(0).setChannel(dataBaseChannel);
                    dataBaseChannelMediaList.get(0).setChannelToken(channelToken);
                    dataBaseChannelMediaList.get(0).setUpdated(channelMedia.getUpdated());
                    dataBaseChannelMediaList.get(0).save();
                }
            }
        }

        if (apiChannel.getIssuePreviewList() != null) {
            for (IssuePreview issuePreview : apiChannel.getIssuePreviewList()) {
                if (issuePreview != null && String.valueOf(issuePreview.getIssueId()) != null) {
                    dataBaseIssuePreviewList = SugarUtils.findAll(IssuePreview.class, "issue_id", String.valueOf(issuePreview.getIssueId()));
                    if (dataBaseIssuePreviewList.size() == 0) {
                        issuePreview.setChannelToken(channelToken);
                        issuePreview.save();
                        // Each share entry of a new preview is saved with that preview's issue id
                        // so it can be found again by issue.
                        for(ShareContent shareContent : issuePreview.getShareContents()) {
                            shareContent.setIssueId(String.valueOf(issuePreview.getIssueId()));
                            shareContent.save();
                        }
                    } else {
                        dataBaseIssuePreviewList.get(0).setIssueId(issuePreview.getIssueId());
                        dataBaseIssuePreviewList.get(0).setTitle(issuePreview.getTitle());
                        dataBaseIssuePreviewList.get(0).setDescription(issuePreview.getDescription());
                        dataBaseIssuePreviewList.get(0).setTags(issuePreview.getTags());
                        dataBaseIssuePreviewList.get(0).setThumbnail(issuePreview.getThumbnail());
                        dataBaseIssuePreviewList.get(0).setThumbnailHd(issuePreview.getThumbnailHd());
                        dataBaseIssuePreviewList.get(0).setActive(issuePreview.isActive());
                        dataBaseIssuePreviewList.get(0).setSubscription(issuePreview.isSubscription());
                        dataBaseIssuePreviewList.get(0).setPublished(issuePreview.getPublished());
                        dataBaseIssuePreviewList.get(0).setUpdated(issuePreview.getUpdated());
                        dataBaseIssuePreviewList.get(0).setUrl(issuePreview.getUrl());
                        dataBaseIssuePreviewList.get(0).setExcerptUrl(issuePreview.getExcerptUrl());
                        dataBaseIssuePreviewList.get(0).setSorting(issuePreview.getSorting());
                        dataBaseIssuePreviewList.get(0).setChannelToken(channelToken);
                        dataBaseIssuePreviewList.get(0).save();

                        // deleteQuietly removes a file or directory tree and ignores a missing
                        // path or a failure, so the update goes on regardless.
                        file = new File(Paths.buildIssuePath(this, dataBaseIssuePreviewList.get(0)));
                        FileUtils.deleteQuietly(file);
                        bookMarks = SugarUtils.findAll(BookMark.class, "issue_id", String.valueOf(issuePreview.getIssueId()));
                        for (BookMark bookMark : bookMarks) {
                            bookMark.delete();
                        }
                    }
                }
            }
        }

        if (apiChannel.getTheme() != null) {
            updateTheme(apiChannel.getTheme());
        }
    }

    /**
     * Only updates an existing row; the background image field is not taken from the API theme,
     * while the background position is. The saved row then becomes channelTheme.
     */
    private void updateTheme(Theme theme) {
        List<Theme> dataBaseThemeList = SugarUtils.findAll(Theme.class, "channel_token", channelToken);
        if (dataBaseThemeList.size() != 0) {
            dataBaseThemeList.get(0).setTitleColorKf(theme.getTitleColorKf());
            dataBaseThemeList.get(0).setDescriptionColorKD(theme.getDescriptionColorKD());
            dataBaseThemeList.get(0).setIconActiveBgKC(theme.getIconActiveBgKC());
            dataBaseThemeList.get(0).setIconColorKIcon(theme.getIconColorKIcon());
            dataBaseThemeList.get(0).setIconBgKb(theme.getIconBgKb());
            dataBaseThemeList.get(0).setPopupBgKa(theme.getPopupBgKa());
            dataBaseThemeList.get(0).setButtonBgKe(theme.getButtonBgKe());
            dataBaseThemeList.get(0).setGradientKScreen1(theme.getGradientKScreen1());
            dataBaseThemeList.get(0).setGradientKScreen2(theme.getGradientKScreen2());
            dataBaseThemeList.get(0).setBgPos(theme.getBgPos());
            dataBaseThemeList.get(0).save();
            channelTheme = dataBaseThemeList.get(0);
        }
    }


    /**
     * Get latests timestamp from both ChannelMedia and IssuePreview objects.
     *
     * @return latest timestamp correspondign to latest updated or published IssuePreview
     *          or Overview Thumbnail video.
     */
    private long getLatestTimeStamp(String channelToken){

        List<Long> timeStampList = new ArrayList<Long>();

        List<ChannelMedia> channelMediaList = SugarUtils.findAll(ChannelMedia.class, "channel_token", channelToken);
        for(ChannelMedia media: channelMediaList){
            timeStampList.add(media.getUpdated());
        }

        List<IssuePreview> issuePreviewList = SugarUtils.findAll(IssuePreview.class,  "channel_token", channelToken);
        for(IssuePreview preview : issuePreviewList){
            timeStampList.add(preview.getPublished());
            timeStampList.add(preview.getUpdated());
        }
        return timeStampList.size() > 0 ? Collections.max(timeStampList): 0L;

    }

    /**
     * Called from the background task, so the dialog is shown through runOnUiThread. Codes 5001 to
     * 5003 map to string resources and any other code is shown as a number. OK closes this screen.
     */
    private void showJalnodorApiErrorDialog(int errorCode) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.error))
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();	}
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        if (errorCode == 5001) {
            alert.setMessage(getResources().getString(R.string.error_5001));
        } else if (errorCode == 5002) {
            alert.setMessage(getResources().getString(R.string.error_5002));
        } else if (errorCode == 5003) {
            alert.setMessage(getResources().getString(R.string.error_5003));
        } else {
            alert.setMessage("Errorcode: " + errorCode);
        }
        runOnUiThread(new Runnable() {
            public void run() {
                alert.show();
            }
        });
    }

    /**
     * The flag is read from the database row, so it is shared with anything else that sets it
     * through setIssueDownloading.
     */
    public boolean getIssueDownloading(int issueId){
        IssuePreview issuePreview = SugarUtils.findOne(IssuePreview.class, "issue_id", String.valueOf(issueId));
        return issuePreview.isDownloading();
    }

    /**
     * Updates the first row with this issue id and saves it at once.
     */
    public void setIssueDownloading(int issueId, boolean isDownloading){
        List<IssuePreview> issuePreviewList = SugarUtils.findAll(IssuePreview.class, "issue_id", String.valueOf(issueId));
        issuePreviewList.get(0).setDownloading(isDownloading);
        issuePreviewList.get(0).save();
    }

    public Theme getChannelTheme(){
        return channelTheme;
    }

    public void setDownloading(boolean isDownloading){
        this.isDownloading = isDownloading;
    }

    /**
     * Check for downloads that may have been interrupted. Run this method before using
     * the value of Downloading on all issuePreviews
     */
    private void resetDownloadingIssuePreviews(String channelToken){
        // Every preview row of the channel is cleared, because a flag left true when a download
        // was cut off would otherwise stay set.
        List<IssuePreview> dbPreviews = SugarUtils.findAll(IssuePreview.class, "channel_token", channelToken);
        for(IssuePreview dbPreview : dbPreviews){
            dbPreview.setDownloading(false);
            dbPreview.save();
        }
    }

    /**
     * Refreshes the channel from the API on a background thread and then redraws from the database
     * on the UI thread.
     */
    class GetIssueOverviewAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override protected void onPreExecute() {
            // Both lists are emptied before the fetch; onPostExecute fills them again from the
            // database.
            issues.clear();
            currentIssues.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                List<Channel> channelList = SugarUtils.findAll(Channel.class,  "channel_token", channelToken);
                if (isOnline()) {
                    // No stored Channel means a first sync: the full overview is fetched and the
                    // channel, its previews with their share entries and its media are all saved.
                    // Otherwise only changes since the latest timestamp are requested and merged
                    // by updateChannel.
                    if (channelList.size() == 0) {
                        try {
                            channel = jalnodorApi.getIssueOverview(channelToken);
                        } catch (JalnodorApiException e) {
                            Log.e("jalnodor", "JalnodorApiException " + e);
                            // An API error opens the error dialog, whose OK button ends the
                            // activity; the task itself still runs onPostExecute.
                            showJalnodorApiErrorDialog(e.getErrorCode());
                        }
                        if (channel != null) {
                            channel.save();
                            for (IssuePreview issuePreview : channel.getIssuePreviewList()) {
                                if (issuePreview != null) {
                                    issuePreview.setChannelToken(channelToken);
                                    issuePreview.save();
                                    for(ShareContent shareContent : issuePreview.getShareContents()) {
                                        shareContent.setIssueId(String.valueOf(issuePreview.getIssueId()));
                                        shareContent.save();
                                    }
                                }
                            }
                            for (ChannelMedia media : channel.getChannelMediaList()) {
                                if (media != null) {
                                    media.setChannelToken(channelToken);
                                    media.setChannel(channel);
                                    media.save();
                                }
                            }
                            if (channel.getTheme() != null) {
                                updateTheme(channel.getTheme());
                            }
                        }
                    } else {
                        try {
                            channel = jalnodorApi.getIssueOverview(channelToken, getLatestTimeStamp(channelToken)  );
                            updateChannel(channelList.get(0), channel);
                        } catch (JalnodorApiException e) {
                            Log.e("jalnodor", "JalnodorApiException " + e);
                            showJalnodorApiErrorDialog(e.getErrorCode());
                        }
                    }
                }
            } catch (HttpException httpe) {
                Log.e("jalnodor", "Failed to get IssueOverview", httpe);
            } catch (IOException ioe) {
                Log.e("jalnodor", "Failed to get IssueOverview", ioe);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread. It reloads the previews, rebuilds the submenu, reloads the
            // theme, restyles the action bar and rebuilds the icon filter.
            loadIssuePreviewsByChannelToken(channelToken);
            issuePreviewsAdapter.notifyDataSetChanged();
            buildCategorySubMenus();
            channelTheme = SugarUtils.findOne(Theme.class, "channel_token", channelToken);
            styleActionBar(channelToken);
            styleActionBarIcons(channelToken, menu, false);
            filter = new LightingColorFilter(Color.parseColor(channelTheme.getIconColorKIcon()), Color.parseColor(channelTheme.getIconColorKIcon()));
            // Starts the channel file download only when a channel object exists from this or an
            // earlier fetch.
            if (channel != null) {
                new GetChannelFilesAsyncTask(ChannelActivity.this, channel, channelToken).execute();
            }
        }
    }
}
