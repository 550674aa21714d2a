/*
 * Shows one tutorial page: either a video or a drawable image, plus a title and a text, coloured
 * from the Theme stored for a channel token. The two factory methods pack their inputs into the
 * arguments Bundle, and onCreate unpacks them into fields. onViewCreated then looks up the Theme,
 * binds the views and picks video or image mode. onResume and onPause start and stop the
 * VideoView, and the host can also toggle playback through playVideo; all of these touch the
 * videoView field that is only set in onViewCreated.
 */
package com.jalnodor.app.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalnodor.app.R;
import com.jalnodor.app.components.SugarUtils;
import com.jalnodor.app.model.Theme;

public class TutorialFragment extends Fragment {

	private static final String PARAMETER_VIDEO_URI = "video_uri";
	private static final String PARAMETER_IMAGE_ID = "image_id";
	private static final String PARAMETER_TITLE_RES = "title_res";
	private static final String PARAMETER_TEXT_RES = "text_res";
	private static final String PARAMETER_CHANNEL_TOKEN = "channel_token";

	private Uri videoUri;
	private int imageId;
	private int titleRes;
	private int textRes;
	private String channelToken;
	private VideoView videoView;

	/**
	 * Video variant. The URI is stored as a string and parsed back in onCreate, so videoUri must
	 * be non-null here; the image id key is never written, so it reads as 0.
	 */
	public static TutorialFragment newInstance(Uri videoUri, int titleRes, int textRes,
			String channelToken) {
		TutorialFragment fragment = new TutorialFragment();
		Bundle args = new Bundle();
		args.putString(PARAMETER_VIDEO_URI, videoUri.toString());
		args.putInt(PARAMETER_TITLE_RES, titleRes);
		args.putInt(PARAMETER_TEXT_RES, textRes);
		args.putString(PARAMETER_CHANNEL_TOKEN, channelToken);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Image variant. No video URI key is written, so onCreate sees a null string and takes the
	 * image branch.
	 */
	public static TutorialFragment newInstance(int imageId, int titleRes, int textRes,
			String channelToken) {
		TutorialFragment fragment = new TutorialFragment();
		Bundle args = new Bundle();
		args.putInt(PARAMETER_IMAGE_ID, imageId);
		args.putInt(PARAMETER_TITLE_RES, titleRes);
		args.putInt(PARAMETER_TEXT_RES, textRes);
		args.putString(PARAMETER_CHANNEL_TOKEN, channelToken);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * required, do not remove!
	 */
	public TutorialFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// The presence of the video URI string decides the mode; when it is absent, getInt
			// returns 0 for a missing image id.
			if (getArguments().getString(PARAMETER_VIDEO_URI) != null) {
				this.videoUri = Uri.parse(getArguments().getString(PARAMETER_VIDEO_URI));
			} else {
				this.imageId = getArguments().getInt(PARAMETER_IMAGE_ID);
			}
			this.titleRes = getArguments().getInt(PARAMETER_TITLE_RES);
			this.textRes = getArguments().getInt(PARAMETER_TEXT_RES);
			this.channelToken = getArguments().getString(PARAMETER_CHANNEL_TOKEN);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tutorial, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The theme is matched on the same channel token passed to the factory, and its colour
		// strings drive the title, text and background below.
		Theme theme = SugarUtils.findOne(Theme.class, "channel_token",
				this.channelToken);

		this.videoView = (VideoView) view.findViewById(R.id.tutorial_video);
		// Video mode only sets the source. Image mode shows the image and hides the video. When
		// there is neither a URI nor a non-zero image id, the video view stays visible with no
		// source.
		if (this.videoUri != null) {
			this.videoView.setVideoURI(this.videoUri);
		} else if (this.imageId != 0) {
			ImageView tutorialImage = (ImageView) view.findViewById(R.id.tutorial_image);
			tutorialImage.setVisibility(View.VISIBLE);
			this.videoView.setVisibility(View.GONE);
			tutorialImage.setImageDrawable(getResources().getDrawable(this.imageId));
		}

		TextView titleView = (TextView) view.findViewById(R.id.tutorial_title);
		titleView.setText(this.titleRes);
		// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException on a string it cannot parse.
		titleView.setTextColor(Color.parseColor(theme.getTitleColorKf()));

		TextView textView = (TextView) view.findViewById(R.id.tutorial_text);
		textView.setText(this.textRes);
		textView.setTextColor(Color.parseColor(theme.getDescriptionColorKD()));

		// for bg color
		LinearLayout bg = (LinearLayout) view.findViewById(R.id.tutorial_fragment_background);
		bg.setBackgroundColor(Color.parseColor(theme.getPopupBgKa()));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Called on every resume, so playback restarts each time the page comes back to the
		// foreground.
		this.videoView.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// stopPlayback releases the player, which is why playVideo(true) sets the URI again before
		// starting.
		this.videoView.stopPlayback();
	}



	/**
	 * true re-applies the URI and starts playback, which is needed after an earlier stopPlayback;
	 * false stops playback only once the view exists, because videoView is null until
	 * onViewCreated has run.
	 */
	public void playVideo(boolean play) {
		if (play) {
			this.videoView.setVideoURI(this.videoUri);
			this.videoView.start();
		} else if (this.videoView != null) {
			this.videoView.stopPlayback();
		}

	}


}
