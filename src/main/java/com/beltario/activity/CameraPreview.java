/*
 * Binds a camera to this surface view for preview. The constructor only stores the camera and the
 * scanner's callbacks and registers for surface events, so nothing touches the camera until the
 * surface exists.
 */
package com.beltario.activity;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

/** The camera's preview: starts it, with the scanner's callbacks, once its surface is ready. */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;
	private PreviewCallback previewCallback;
	private AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera,
			PreviewCallback previewCb, AutoFocusCallback autoFocusCb) {
		super(context);
		mCamera = camera;
		previewCallback = previewCb;
		autoFocusCallback = autoFocusCb;
		// Without this registration surfaceCreated never fires and the preview never starts.
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The order matters: the display is bound before startPreview, and autofocus is requested
		// only once frames flow. A failure at any step is logged and shown as a toast rather than
		// thrown.
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			mCamera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
			Toast.makeText(getContext(), "Error while starting the camera", Toast.LENGTH_LONG).show();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
