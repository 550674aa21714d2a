/*
 * Shared keys and tuning values: preference keys, the log tag, zoom limits, the overlay reveal
 * time, note colours and stroke sizes, and camera scan settings.
 */
package com.jalnodor.app.util;

public class Constants {
	
	public static final String PREF_HIDE_ISSUE_HINT = "issue_hint";
	
	public static final String PREF_CHANNEL_TOKEN = "channel_token";
	
	public static final String PREF_SUBSCRIBED = "subscribed";
	
	public static final String LOG_TAG = "jalnodor";
	
	/**
	 * Upper and lower zoom factors; 1.0 is the unscaled size.
	 */
	public static final float SCALE_MAX_FACTOR = 5.0f;
	
	public static final float SCALE_MIN_FACTOR = 1.0f;
	
	public static final int REVEAL_OVERLAY_TIME = 3000;
	
	public static final int NOTES_PEN = -649245363, NOTES_INK = -654307721, NOTES_BIRO = -654311169,
			NOTES_YELLOW = -1073742080, NOTES_PINK = -1073868038, NOTES_BLUE = -1088684290, NOTES_GREEN = -1088487874,
			NOTES_MARKER_SIZE = 40, NOTES_PENS_SIZE = 10;
	
	public static final int CAMERA_SCAN_DENSITY = 3, CAMERA_AUTOFOCUS_DELAY = 200;
	
	public static final String ZBAR_IMAGE_TYPE_GRAYSCALE = "Y800";
}
