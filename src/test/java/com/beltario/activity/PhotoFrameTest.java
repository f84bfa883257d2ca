/*
 * Robolectric tests for the photo path: from the back office to the camera screen, a photo taken,
 * then CliXzzPhotoFrameActivity showing it. Two shadows make this work. JpegCamera feeds a real
 * 40x30 JPEG to the picture callback, and FileDecoder returns null for a missing file so an
 * unreadable photo can be tested. The @Before method runs the whole path and leaves the frame
 * activity in the frame field. Each test then checks the background, frame cycling, sharing or the
 * way back.
 */
package com.beltario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.beltario.TestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;

import net.sourceforge.opencamera.OpenCameraMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhotoFrameTest.JpegCamera.class, PhotoFrameTest.FileDecoder.class})
public class PhotoFrameTest {

	/* ShadowCamera hands the JPEG callback no bytes: this one hands it a real 40x30 JPEG. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A blank bitmap compressed at quality 90 gives JPEG bytes whose decoded width, 40,
			// the tests look for later.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			// Only the JPEG callback is called; the shutter and raw callbacks get nothing.
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	/* ShadowBitmapFactory makes up a bitmap for a path with no file: this one, as Android does, decodes none. */
	@Implements(BitmapFactory.class)
	public static class FileDecoder extends ShadowBitmapFactory {
		@Implementation
		protected static Bitmap decodeFile(String path) {
			// For an existing file, the stock shadow decodes it as usual.
			return new File(path).exists() ? ShadowBitmapFactory.decodeFile(path) : null;
		}
	}

	CliXzzPhotoFrameActivity frame;

	/* The signed-in member opens CliXzz photo from the back office and takes a photo. */
	@Before
	public void takePhoto() {
		TestSupport.startBackEnd();
		String name = "photo" + System.nanoTime();
		TestSupport.register(name, "secret123", "shopper", "");
		// Grid item index 8 of the back office opens the camera.
		BackOfficeActivity office = BackOfficeGridTest.click(TestSupport.backOffice(name, "secret123"), 8);
		Intent toCamera = shadowOf(office).getNextStartedActivity();
		assertEquals(OpenCameraMainActivity.class.getName(), toCamera.getComponent().getClassName());

		OpenCameraMainActivity camera = Robolectric.buildActivity(OpenCameraMainActivity.class, toCamera).setup().get();
		SurfaceView preview = (SurfaceView) camera.findViewById(R.id.opencamera_preview);
		// The fake holder reports a 320x240 surface, so the preview is set up before the photo is
		// taken.
		shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 320, 240);
		camera.onClickTakePhoto(null);
		Intent toFrame = shadowOf(camera).getNextStartedActivity();
		assertEquals(CliXzzPhotoFrameActivity.class.getName(), toFrame.getComponent().getClassName());
		// The photo is written to a file, and the file's path travels as image_url.
		assertTrue(new File(toFrame.getStringExtra("image_url")).length() > 0);
		frame = Robolectric.buildActivity(CliXzzPhotoFrameActivity.class, toFrame).setup().get();
	}

	@Test
	public void photoIsTheBackgroundUnderTheMembersQrCode() {
		BitmapDrawable photo = (BitmapDrawable) frame.findViewById(R.id.relativelayout_photoframe).getBackground();
		// A width of 40 shows the background is the decoded photo.
		assertEquals(40, photo.getBitmap().getWidth());
		ImageView qr = (ImageView) frame.findViewById(R.id.imageView_qrcode);
		assertEquals(200, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void eachTapLaysTheNextFrameAndStartsAgainAfterTheNinth() {
		View photo = frame.findViewById(R.id.relativelayout_photoframe);
		int[] frames = {R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4, R.drawable.frame5,
				R.drawable.frame6, R.drawable.frame7, R.drawable.frame8, R.drawable.frame9};
		// Eleven taps run past the nine frames: taps 9 and 10 map through tap % 9 to frames 1 and
		// 2. Each tap sets a LayerDrawable whose my_image layer stays the 40-pixel photo.
		for (int tap = 0; tap < 11; tap++) {
			photo.performClick();
			LayerDrawable ld = (LayerDrawable) photo.getBackground();
			assertEquals(frames[tap % 9], shadowOf(ld.findDrawableByLayerId(R.id.my_frame)).getCreatedFromResId());
			assertEquals(40, ((BitmapDrawable) ld.findDrawableByLayerId(R.id.my_image)).getBitmap().getWidth());
		}
	}

	@Test
	public void shareSavesTheFramedViewAndSharesIt() {
		// A tap first lays a frame over the photo.
		frame.findViewById(R.id.relativelayout_photoframe).performClick();
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/CliXzz");
		// The folder is emptied and deleted, so the share must create it again. listFiles returns
		// null for a missing folder, so this relies on the folder already existing.
		for (File f : dir.listFiles()) f.delete();
		assertTrue(dir.delete()); // the folder is made again
		frame.onCLickShare(null);
		Intent share = shadowOf(frame).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream points to a non-empty file, the saved framed view.
		assertTrue(new File(file.getPath()).length() > 0);
	}

	/* Back, and a photo that cannot be read, return to the camera. */
	@Test
	public void backReturnsToTheCamera() {
		frame.onCLickBackImageView(null);
		assertEquals(OpenCameraMainActivity.class.getName(),
				shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
		// Going back also finishes the frame screen.
		assertTrue(frame.isFinishing());

		// For a path with no file, FileDecoder yields null, and the screen returns to the camera
		// during setup.
		frame = Robolectric.buildActivity(CliXzzPhotoFrameActivity.class,
				new Intent().putExtra("image_url", "/no/such/photo.jpg")).setup().get();
		assertEquals(OpenCameraMainActivity.class.getName(),
				shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
		assertTrue(frame.isFinishing());
	}
}
