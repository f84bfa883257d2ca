/*
 * Stand-in for Open Camera (net.sourceforge.opencamera), the camera app this one is built with and
 * which is not here. It does only the part CliXzz expects of it: it shows the device camera, takes a
 * photo on its button, saves it as a JPEG file and opens CliXzzPhotoFrameActivity with the file's
 * path in the extra "image_url".
 */
package net.sourceforge.opencamera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.beltario.activity.CliXzzPhotoFrameActivity;
import com.beltario.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OpenCameraMainActivity extends Activity implements SurfaceHolder.Callback {

	private Camera camera;
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.opencamera_main);
		((SurfaceView) findViewById(R.id.opencamera_preview)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		if (holder != null) startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void surfaceCreated(SurfaceHolder h) {
	}

	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
		holder = h;
		if (camera != null) startPreview();
	}

	public void surfaceDestroyed(SurfaceHolder h) {
		holder = null;
		if (camera != null) camera.stopPreview();
	}

	private void startPreview() {
		try {
			camera.stopPreview();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClickTakePhoto(View v) {
		camera.takePicture(null, null, new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera c) {
				File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/CliXzz");
				dir.mkdirs();
				File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
				try {
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				Intent i = new Intent(OpenCameraMainActivity.this, CliXzzPhotoFrameActivity.class);
				i.putExtra("image_url", file.getAbsolutePath());
				startActivity(i);
				finish();
			}
		});
	}
}
