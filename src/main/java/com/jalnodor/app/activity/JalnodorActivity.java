/*
 * Base activity holding the helpers the app's screens share: theming from a per-channel Theme
 * record, menu icon tinting, a connectivity check, two short toasts, and copying an image to a
 * public folder on external storage before handing it to a sharing app. Each styling method looks
 * up the Theme row whose channel_token matches the given token through SugarUtils.findOne and
 * parses its colour strings with Color.parseColor. Sharing runs in order: copyAndShare, then copy
 * if the public copy is missing, then share, which builds either a mail intent or a chooser
 * limited to matching apps.
 */
package com.jalnodor.app.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalnodor.app.R;
import com.jalnodor.app.components.Paths;
import com.jalnodor.app.components.SugarUtils;
import com.jalnodor.app.model.Theme;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;

public abstract class JalnodorActivity extends RoboFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayShowTitleEnabled(false);
    }

    public void styleActionBar(String channelToken){
        Theme theme = SugarUtils.findOne(Theme.class, "channel_token", channelToken);
        // Using one colour as both the multiply and the add factor maps each channel to src*c/255
        // + c, capped at 255; e.g. with c = 100 a black pixel becomes 100 and a white one becomes
        // 200.
        ColorFilter colorFilter = new LightingColorFilter(Color.parseColor(theme.getIconColorKIcon()), Color.parseColor(theme.getIconColorKIcon()));
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.getIconBgKb())));
        // The platform's up-arrow view is found by name among the system ids; a result of 0 means
        // there is no such id, and the tint is skipped, as it is when no view has that id.
        final int upId = Resources.getSystem().getIdentifier("up", "id", "android");
        if (upId > 0) {
            ImageView upImageView = (ImageView) findViewById(upId);
            if (upImageView != null) {
                upImageView.setColorFilter(colorFilter);
            }
        }
    }

    /**
     * Recycles the bitmap and clears the view so it never draws a recycled bitmap; the drawable
     * must be a BitmapDrawable, and a view with no drawable is left alone.
     */
    public void recycleImageView(ImageView imageView) {
        if (imageView.getDrawable() != null && ((BitmapDrawable) imageView.getDrawable()).getBitmap() != null) {
            ((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Layers a solid colour from the theme under the channel's background_pattern.png, tiled both
     * ways, so transparent parts of the pattern show the colour; if no view has id backGroundId,
     * nothing changes.
     */
    public void setThemeStyles(String channelToken, int backGroundId){
        Theme theme = SugarUtils.findOne(Theme.class, "channel_token", channelToken);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(Color.parseColor(theme.getGradientKScreen1()));
        BitmapDrawable backgroundPattern = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(Paths.buildChannelPath(this, channelToken) + "background_pattern.png"));
        backgroundPattern.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Drawable[] drawables = {colorDrawable, backgroundPattern};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        ViewGroup background = (ViewGroup) findViewById(backGroundId);
        if (background != null) {
            background.setBackground(layerDrawable);
        }
    }

    public void styleActionBarIcons(String channelToken, Menu menu, boolean isNotesMenu){
        Theme theme = SugarUtils.findOne(Theme.class, "channel_token", channelToken);
        ColorFilter colorFilter = new LightingColorFilter(Color.parseColor(theme.getIconColorKIcon()), Color.parseColor(theme.getIconColorKIcon()));
        applyColorFilterToMenuItems(menu, colorFilter, isNotesMenu);
    }

    /**
     * Walks the menu depth first and recurses into submenus with the same filter. For notes menus
     * each icon must be a LayerDrawable with an icon_background layer, and only that layer is
     * tinted; otherwise the whole icon is tinted and items without an icon are skipped.
     */
    private void applyColorFilterToMenuItems(Menu menu, ColorFilter colorFilter, boolean isNotesMenu) {
        if(menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if(isNotesMenu){
                    ((LayerDrawable) item.getIcon()).findDrawableByLayerId(R.id.icon_background).setColorFilter(colorFilter);
                }else if(item.getIcon() != null){
                    item.getIcon().setColorFilter(colorFilter);
                }
                if(item.hasSubMenu()) {
                    Menu subMenu = item.getSubMenu();
                    applyColorFilterToMenuItems(subMenu, colorFilter, isNotesMenu);
                }
            }
        }
    }

    //used to get the tag name of a fragment inside a view pager
    public static String makeFragmentName(int viewId, int index) {
        // For viewId 7 and index 2 this gives "android:switcher:7:2".
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * With no active network the info is null and the result is false; a connection that is still
     * being set up already counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
            return true;
        return false;
    }

    public void noInternetToast (){
        Toast.makeText(this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
    }

    public void noExcerptToast (){
        Toast.makeText(this, getResources().getString(R.string.no_excerpt), Toast.LENGTH_SHORT).show();
    }

    /**
     * Streams src into dst in 1024-byte chunks and creates or overwrites dst, whose folder must
     * already exist; mkdir creates only the last level of the Jalnodor path, and its result is
     * ignored.
     */
    public void copy(File src, File dst) throws IOException {
        //create a dir called Jalnodor on the sd card if it doesn't exist
        new File(Environment.getExternalStorageDirectory().getPath() + "/Jalnodor/").mkdir();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Shares without recipients, subject or body, which only the gmail path of share uses.
     */
    public void copyAndShare(String issueId, String source, String nameApp){
        copyAndShare( issueId,  source,  nameApp,  null,  "",  "");
    }

    /**
     * Copies source into Jalnodor/<issueId>/ on external storage under its own file name, then
     * shares that copy; mkdirs creates every missing level of the path.
     */
    public void copyAndShare(String issueId, String source, String nameApp, String [] receiver, String subject, String text){
        File shareBackgroundImage = new File(source);
        //create a Jalnodor folder for copying the background images in order to share them
        new File(Environment.getExternalStorageDirectory().getPath() + "/Jalnodor/" + issueId + "/").mkdirs();
        String fileName = Paths.extractFileName(source, "/");
        File shareImage = new File(Environment.getExternalStorageDirectory().getPath() + "/Jalnodor/" + issueId + "/" + fileName);
        // An existing copy is reused. A failed copy is logged and removed, and nothing is shared.
        if (!shareImage.exists()) {
            try {
                copy(shareBackgroundImage, shareImage);
            } catch (IOException IOe) {
                Log.e("jalnodor", "Failed to copy image to public folder: " + IOe);
                shareImage.delete();
                return;
            }
        }
        share(nameApp, shareImage.getAbsolutePath(), receiver, subject, text);
    }

    /**
     * For "gmail", a mailto intent with the image attached plus recipients, subject and
     * HTML-rendered text opens in a chooser. For any other name, only installed apps that accept
     * an image/jpeg send and match the name are offered.
     */
    public void share(String nameApp, String shareImagePath, String [] receiver, String subject, String text){
        if (nameApp.equals("gmail")) {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                    "", null));
            Uri uri = Uri.parse("file://" + new File(shareImagePath));
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, receiver);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(text));
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_mail)));

        }else{

            try {
                List<Intent> targetedShareIntents = new ArrayList<Intent>();
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("image/jpeg");
                List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo info : resInfo) {
                        Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                        targetedShare.setType("image/jpeg");
                        // This is a substring test on the lowercased package and activity names,
                        // so nameApp must be lowercase to match.
                        if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) {
                            targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareImagePath)));
                            targetedShare.setPackage(info.activityInfo.packageName);
                            targetedShareIntents.add(targetedShare);
                        }
                    }

                    if (targetedShareIntents.size() > 0) {
                        // The first match becomes the chooser's main intent and the rest are
                        // passed as initial intents, so only matching apps are listed; three
                        // matches give one main intent and two extras.
                        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.choose_app));
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                        startActivity(chooserIntent);

                    } else {
                        Toast.makeText(this, getResources().getString(R.string.no_share_app), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_share_app), Toast.LENGTH_SHORT).show();
                }
            }catch(Exception e){
                Log.v("jalnodor", "Exception while sending image on" + nameApp + " " + e.getMessage());
            }

        }
    }

}
