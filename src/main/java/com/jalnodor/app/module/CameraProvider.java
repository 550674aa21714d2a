/*
 * Supplies an opened android.hardware.Camera for injection, either the default camera or one
 * chosen by id. If opening fails, the exception is logged and null is returned.
 */
package com.jalnodor.app.module;

import static com.jalnodor.app.util.Constants.LOG_TAG;

import android.hardware.Camera;
import android.util.Log;

import com.google.inject.Provider;

public class CameraProvider implements Provider<Camera> {

	@Override
	public Camera get() {
		Camera camera = null;
		
		try {
			// Camera.open throws RuntimeException when it cannot connect to the camera. Because
			// that case is caught here, callers must handle a null result.
			camera = Camera.open();
		} catch (RuntimeException re) {
			Log.e(LOG_TAG, "Failed to load camera", re);
		}
		
		return camera;
	}
	
	public Camera get(int cameraId) {
		Camera camera = null;
		
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException re) {
			Log.e(LOG_TAG, "Failed to load camera", re);
		}
		
		return camera;
	}
}
