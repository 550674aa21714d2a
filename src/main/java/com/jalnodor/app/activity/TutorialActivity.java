/*
 * Shows a seven-page swipeable tutorial for one channel, coloured with that channel's stored
 * Theme. onCreate connects the ViewPager to TutorialPagerAdapter and a CirclePageIndicator, then
 * adds the page-change and button listeners, and finally calls setThemeStyles, which reads the
 * theme loaded earlier in onCreate. Page changes reach the indicator's listener, which relabels
 * the footer buttons, calls playVideo(true) on the selected TutorialFragment and calls
 * playVideo(false) on its neighbours. The Previous and Next buttons move the pager one step, or
 * close the activity at either end.
 */
package com.jalnodor.app.activity;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalnodor.app.R;
import com.jalnodor.app.components.Paths;
import com.jalnodor.app.components.SugarUtils;
import com.jalnodor.app.fragment.TutorialFragment;
import com.jalnodor.app.model.Theme;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Locale;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_tutorial)
public class TutorialActivity extends JalnodorActivity {

	@InjectView(R.id.tutorial_viewpager)
	private ViewPager viewPager;

	@InjectView(R.id.btn_tutorial_previous)
	private Button btnPrevious;

	/**
	 * Intent extra naming the channel; it selects the action bar style, the Theme row and the
	 * folder holding the background pattern, and it is passed to every tutorial page.
	 */
	@InjectExtra("channelToken")
	private String channelToken;

	@InjectView(R.id.btn_tutorial_next)
	private Button btnNext;

	/**
	 * Set in onCreate from the Theme stored for channelToken, before setThemeStyles reads it.
	 */
	private Theme theme;
	/**
	 * Kept as a field because setThemeStyles styles it after onCreate has attached it to the
	 * pager.
	 */
	private CirclePageIndicator circleIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout views and the injected channelToken are used right after this call, so it
		// must come first.
		super.onCreate(savedInstanceState);

		// App styling
		styleActionBar(channelToken);

		// Get channel theme
		theme = SugarUtils.findOne(Theme.class, "channel_token", channelToken);

		// Assign pager adapter
		final TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager());
		// The adapter is final so the listeners below can call its getItem and getCount.
		viewPager.setAdapter(adapter);

		// Assign view pager indicator
		circleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// CirclePageIndicator.setViewPager registers the indicator as the pager's own listener, so
		// the activity's listener is set on the indicator, which forwards the page events to it.
		circleIndicator.setViewPager(viewPager);

		// Add event listener to viewpager to update text of previous/next button
		circleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Runs on every scroll frame with the left-most visible page. At 0 Previous reads
				// Close, and at 6, the last of the 7 pages, Next reads Close, which matches what
				// the click listeners do at those ends.
				if (position == 0) {
					btnPrevious.setText(R.string.close);
				} else if (position == 6) {
					btnNext.setText(R.string.close);
				} else {
					btnPrevious.setText(R.string.previous);
					btnNext.setText(R.string.next);
				}
			}

			// Positions 0 and 6 bound the neighbours, because getItem throws for any position
			// outside 0..6. For example, selecting page 3 calls playVideo(false) on pages 2 and 4,
			// then playVideo(true) on page 3; selecting page 0 touches only pages 1 and 0.
			@Override
			public void onPageSelected(int position) {

				// Resume or initialize previous video
				if (position > 0) {
					((TutorialFragment) adapter.getItem(position - 1)).playVideo(false);
				}
				// Resume or initialize next video
				if (position < 6) {
					((TutorialFragment) adapter.getItem(position + 1)).playVideo(false);
				}

				// Play current video depending on the position...
				((TutorialFragment) adapter.getItem(position)).playVideo(true);
			}
		});

		// Previous button click listener
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int selection = viewPager.getCurrentItem();
				// Index 0 has no earlier page, so Previous finishes the activity instead, as its
				// Close label says.
				if (selection > 0) {
					// Continue scrolling though pager
					viewPager.setCurrentItem(selection - 1, true);
				} else {
					// Close the tutorial activity
					finish();
				}
			}
		});

		// Next button click listener
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int selection = viewPager.getCurrentItem();
				// getCount() - 1 is 6, the last index, so pressing Next on page 6 closes the
				// tutorial.
				if (selection < adapter.getCount() - 1) {
					// Continue scrolling though pager
					viewPager.setCurrentItem(selection + 1, true);
				} else {
					// Close the tutorial activity
					finish();
				}
			}
		});

		// Styling runs last, after theme has been loaded and circleIndicator has been found.
		setThemeStyles();
	}

	/**
	 * Every theme getter used here must return a colour string that Color.parseColor accepts, such
	 * as #RRGGBB; otherwise parseColor throws IllegalArgumentException and onCreate fails. The
	 * pattern image is read from the channel folder built by Paths.buildChannelPath, followed by
	 * background_pattern.png.
	 */
	private void setThemeStyles() {

		// Background
		ColorDrawable colorDrawable = new ColorDrawable();
		// Set background color from theme
		colorDrawable.setColor(Color.parseColor(theme.getGradientKScreen1()));

		// Set background pattern
		final BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(Paths.buildChannelPath(this, channelToken) + "background_pattern.png"));
		// Repeat on both axes tiles the pattern image over the whole background instead of
		// stretching one copy.
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		// LayerDrawable draws its layers in array order, so the plain theme colour sits beneath
		// the tiled pattern and shows through its transparent parts.
		Drawable[] layers = {
				colorDrawable,
				bitmapDrawable
		};
		// Combine background color and pattern in layers
		final LayerDrawable layerDrawable = new LayerDrawable(layers);

		// Assign layerDrawable as background drawable
		final LinearLayout tutorialBackground = (LinearLayout) findViewById(R.id.tutorial_background);
		tutorialBackground.setBackground(layerDrawable);

		// Background of tutorial footer layout
		LinearLayout footerBackground = (LinearLayout) findViewById(R.id.tutorial_footer_background);
		footerBackground.setBackgroundColor(Color.parseColor(theme.getPopupBgKa()));

		// ViewPager indicator styling
		circleIndicator.setRadius(15f);
		// The active dot takes the Next button's background colour, while inactive dots and their
		// outline take the Previous button's colour.
		circleIndicator.setFillColor(Color.parseColor(theme.getIconActiveBgKC()));
		circleIndicator.setStrokeColor(Color.parseColor(theme.getIconBgKb()));
		circleIndicator.setPageColor(Color.parseColor(theme.getIconBgKb()));

		// Styling for previous/next buttons
		btnPrevious.setBackgroundColor(Color.parseColor(theme.getIconBgKb()));
		btnPrevious.setTextColor(Color.parseColor(theme.getIconColorKIcon()));

		btnNext.setBackgroundColor(Color.parseColor(theme.getIconActiveBgKC()));
		btnNext.setTextColor(Color.parseColor(theme.getTitleColorKf()));
	}

	/**
	 * Builds the seven TutorialFragment pages on demand. Each position maps to one switch case in
	 * getItem and in getPageTitle, so getCount must stay at 7 to match those cases and the fixed 6
	 * in the page listener.
	 */
	public class TutorialPagerAdapter extends FragmentPagerAdapter {

		public TutorialPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment;

			String basePath = "android.resource://" + getPackageName() + "/";
			final String fragmentName = makeFragmentName(R.id.tutorial_viewpager, position);

			// Reuses a fragment already registered under the tag that makeFragmentName builds for
			// this pager and position, so calls from onPageSelected reach that instance when one
			// exists. A new page is created only when no such fragment is found.
			fragment = getSupportFragmentManager().findFragmentByTag(fragmentName);

			if (fragment == null) {
				switch (position) {
				case 0:
					// Only the first page gets a drawable instead of a video Uri.
					fragment = TutorialFragment.newInstance(R.drawable.tutorial_opener, R.string.tutorial_01_title,
							R.string.tutorial_01_text, channelToken);
					break;
				case 1:
					fragment = TutorialFragment.newInstance(Uri.parse(basePath + R.raw.tutorial_02), R.string.tutorial_02_title,
							R.string.tutorial_02_text, channelToken);
					break;
				case 2:
					fragment = TutorialFragment.newInstance(Uri.parse(basePath + R.raw.tutorial_03), R.string.tutorial_03_title,
							R.string.tutorial_03_text, channelToken);
					break;
				case 3:
					fragment = TutorialFragment.newInstance(Uri.parse(basePath + R.raw.tutorial_04), R.string.tutorial_04_title,
							R.string.tutorial_04_text, channelToken);
					break;
				case 4:
					fragment = TutorialFragment.newInstance(Uri.parse(basePath + R.raw.tutorial_05), R.string.tutorial_05_title,
							R.string.tutorial_05_text, channelToken);
					break;
				case 5:
					// Positions 5 and 6 use the tutorial_07 and tutorial_08 resources; this
					// sequence has no tutorial_06 page.
					fragment = TutorialFragment.newInstance(Uri.parse(basePath + R.raw.tutorial_07), R.string.tutorial_07_title,
							R.string.tutorial_07_text, channelToken);
					break;
				case 6:
					fragment = TutorialFragment.newInstance(Uri.parse(basePath + R.raw.tutorial_08), R.string.tutorial_08_title,
							R.string.tutorial_08_text, channelToken);
					break;
				// Reached only for positions outside 0..6.
				default:
					throw new IllegalArgumentException("Invalid fragment position " + position);
				}
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 7;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			String title;
			// Titles are upper-cased with the device's default locale, so case rules follow the
			// user's language.
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				title = getString(R.string.tutorial_01_title).toUpperCase(l);
				break;
			case 1:
				title = getString(R.string.tutorial_02_title).toUpperCase(l);
				break;
			case 2:
				title = getString(R.string.tutorial_03_title).toUpperCase(l);
				break;
			case 3:
				title = getString(R.string.tutorial_04_title).toUpperCase(l);
				break;
			case 4:
				title = getString(R.string.tutorial_05_title).toUpperCase(l);
				break;
			case 5:
				title = getString(R.string.tutorial_07_title).toUpperCase(l);
				break;
			case 6:
				title = getString(R.string.tutorial_08_title).toUpperCase(l);
				break;
			default:
				throw new IllegalArgumentException("Invalid fragment position " + position);
			}
			return title;
		}
	}

	/**
	 * The home (Up) button closes the tutorial. Every menu item, handled or not, is reported as
	 * consumed by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

}
