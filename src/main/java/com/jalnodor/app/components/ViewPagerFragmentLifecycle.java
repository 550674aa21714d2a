package com.jalnodor.app.components;

import android.app.Activity;

/**
 * An interface that specifies callback methods to perform actions on
 * the parent Activity depending on whether the fragment is active/inactive
 * within the lifecycle of the activity (rather than the user visibility).
 */
public interface ViewPagerFragmentLifecycle<E extends Activity> {

    void onStartFragment(E activity);

    void onStopFragment(E activity);

}
