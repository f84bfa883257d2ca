/*
 * Shows a photo, read from the file path in the "image_url" extra, as a layout background. Each
 * tap on the layout lays the next of nine frame drawables over the photo through a layer-drawable
 * resource. A base64 QR code stored in the user preferences is decoded into an image view. Sharing
 * renders the framed layout from its drawing cache into a PNG under DCIM, asks the media scanner
 * to index it and offers it through a send intent. Going back opens the camera activity, and the
 * system back key does nothing.
 */
package com.beltario.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sourceforge.opencamera.OpenCameraMainActivity;

@SuppressLint("SdCardPath") 
public class CliXzzPhotoFrameActivity extends Activity{	
	
	private ImageView imageView_qrcode;
	private RelativeLayout relativelayout_photoframe;
	/**
	 * The nine frame drawables, in the order taps show them.
	 */
	private Integer[] mImageIds = {
    	        R.drawable.frame1,
    	        R.drawable.frame2,
    	        R.drawable.frame3,
    	        R.drawable.frame4,
    	        R.drawable.frame5,
    	        R.drawable.frame6,
    	        R.drawable.frame7,
    	        R.drawable.frame8,
    	        R.drawable.frame9
    	};
	
	float startXValue = 1.0f;    
	/**
	 * Copy of mImageIds that the tap handler cycles through with index.
	 */
	ArrayList<Integer> ids = new ArrayList<Integer>();
	/**
	 * Position of the frame the next tap will show.
	 */
	int index = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);


		setContentView(R.layout.photowithframe);		

		
		// The bound of 9 has to match mImageIds; a larger bound would throw
		// ArrayIndexOutOfBoundsException.
		for(int i=0; i < 9 ; i++){
			ids.add(mImageIds[i]);

        }

		Intent intent = getIntent();
		// The launching intent must carry extras with "image_url"; getExtras() returns null when
		// it has none.
		final String image_url= intent.getExtras().getString("image_url");     	    	     	    	

		Bitmap bmp = null;
		try{
		// Decodes at full size first.
		bmp= BitmapFactory.decodeFile(image_url);
        }

        catch (OutOfMemoryError e) {
        // retry with a downsampled decode
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // After running out of memory the retry decodes at 1/8 width and height, so a 4000x3000
        // photo becomes 500x375, about 1/64 of the pixels.
        opt.inSampleSize = 8;
        bmp = BitmapFactory.decodeFile(image_url, opt);
        }
		// decodeFile returns null for a missing or unreadable file, so the activity goes back to
		// the camera before any view is set up.
		if (bmp == null) {
			Toast.makeText(this, "Image Does Not exist", Toast.LENGTH_SHORT).show();
			onCLickBackImageView(null);
			return;
		}

		final int width = bmp.getWidth();
        final int height = bmp.getHeight();	
        
        // The same drawable is reused as the photo layer in every framed version.
        final Drawable my_image = new BitmapDrawable(getResources(),bmp);    	   
    	

    	relativelayout_photoframe = (RelativeLayout) findViewById(R.id.relativelayout_photoframe);
    		relativelayout_photoframe.setBackground(my_image);

        // each tap lays the next frame over the photo
        relativelayout_photoframe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The modulo below keeps index under ids.size(), so the else branch is reached
				// only if the list is empty.
				if (index < ids.size())
				{
					// The layer resource is loaded on every tap, and its layers are swapped by id:
					// the current frame over the original photo.
					LayerDrawable ld1 = (LayerDrawable) getResources().getDrawable(R.drawable.photoframe);
					Drawable replace1 = getResources().getDrawable(ids.get(index));
					ld1.setDrawableByLayerId(R.id.my_frame, replace1);
					ld1.setDrawableByLayerId(R.id.my_image, my_image);

					relativelayout_photoframe.setBackground(ld1);	

					// Wraps around: after frame 9, at index 8, (8+1)%9 gives 0, so the next tap
					// shows frame 1 again.
					index = (index + 1) % ids.size();
				}
				else{
					index= 0;
				}

			}
		});



        imageView_qrcode = (ImageView) findViewById(R.id.imageView_qrcode);                     
		SharedPreferences prefs = getSharedPreferences("CL?ZZ_user", Context.MODE_PRIVATE);       
		String qr_code_image= prefs.getString("qr_code_image","");           
		// If the stored text does not decode to an image, decodeByteArray gives null and the view
		// keeps its layout image.
		byte[] bytes = Base64.decode(qr_code_image.getBytes(), Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

		if(bitmap != null) {   

			imageView_qrcode.setImageBitmap(bitmap);   
		}		

    }  

	public void onCLickShare(View v) {
		
		saveToFile();
		
	}
	
	public void saveToFile()
	{	
		// The second-resolution timestamp keeps each saved file name distinct per second.
		String timeStamp= new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		
	    View content = findViewById(R.id.relativelayout_photoframe);
	    // The drawing cache captures the layout as rendered, frame included; the finally block
	    // turns it off again.
	    content.setDrawingCacheEnabled(true);
	    Bitmap bitmap = content.getDrawingCache();
	    File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/CliXzz/Frames_" +timeStamp+ ".png");
	     
	    try{
	        // Creates DCIM/CliXzz on external storage if it is not there yet.
	        file.getParentFile().mkdirs();
	        if (!file.exists()) file.createNewFile();
	        try (FileOutputStream ostream = new FileOutputStream(file)) {
	            // PNG is lossless, so Android ignores the quality argument for it.
	            bitmap.compress(Bitmap.CompressFormat.PNG, 10, ostream);
	        }
	        content.invalidate();
	    }
	    catch (Exception e)
	    {   
	        e.printStackTrace();
	        // If saving fails, nothing is broadcast or shared.
	        return;
	    }
	    finally
	    {
	        content.setDrawingCacheEnabled(false);
	    }
	    
	    //TO SHOW IMAGE IN THE GALLERY 
	    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	    
	    
	    // Send intent for the saved PNG, handed to the system so the user can pick a sharing app.
	    Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        Intent openInChooser = new Intent(intent);

        // The copy carries the original send intent as EXTRA_INITIAL_INTENTS before it is started.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intent);

        startActivity(openInChooser);
	}
	
	/**
	 * Downloads and decodes an image from the URL in args[0] off the UI thread, then shows it in
	 * the QR view.
	 */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {
	 ProgressDialog pDialog = new ProgressDialog(CliXzzPhotoFrameActivity.this);
	 Bitmap bitmap = null;
	 
	 @Override
	 protected void onPreExecute() {
	  super.onPreExecute();
	 
	 }

	 
	 @Override
	 protected Bitmap doInBackground(String... args) {
	     try {	 
	         // Any network or decode exception leaves bitmap null, which onPostExecute reports
	         // with a toast.
	         bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());
	     } catch (Exception e) {
	         e.printStackTrace();	
	     }
	     return bitmap;
	 }
	 
	 @Override
	 protected void onPostExecute(Bitmap image) {
		 
		 if(image != null){
			 imageView_qrcode.setImageBitmap(image);
			 
			 }else{
			 
			 pDialog.dismiss();
			 Toast.makeText(CliXzzPhotoFrameActivity.this, "Image Does Not exist or Network Error", Toast.LENGTH_SHORT).show();	
		}
   }
 }
	
	/**
	 * Empty override swallows the back key, so leaving goes through onCLickBackImageView.
	 */
	public void onBackPressed() {
		
	}
	
	/**
	 * v may be null; onCreate calls this directly when the photo cannot be decoded.
	 */
	public void onCLickBackImageView(View v){

		Intent i = new Intent(CliXzzPhotoFrameActivity.this, OpenCameraMainActivity.class);
		startActivity(i);
		finish();

	}
}
