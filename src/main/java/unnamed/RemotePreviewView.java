/*
 * Draws a movable, pinch-zoomable placeholder bitmap for the remote video, then places the real
 * preview view at the size and position the user left it. onTouchEvent adds drag deltas to the
 * static offsetX/offsetY and lets PinchZoomListener change scaleFactor, and onDraw paints the
 * drawable at that offset and scale. While a drag or pinch runs, the container holding the preview
 * is detached and hidden; recreate re-attaches it with margins taken from the offsets and
 * publishes the position and size to OVXView.ovx_instance. Taps are counted so a double tap can
 * fit the view to the screen at 4:3 or open the menu.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sydalia.ovx.OVXLog;
import com.sydalia.ovx.OVXView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * <h1>Remote Preview View</h1>
 * <p>
 * 
 * The RemotePreviewView is a UI component that serves as the GUI for the
 * remote video stream. Pinch zoom and repositioning within the parent view
 * are available by default. See also the SydaliaX GUI View
 * {@link com.sydalia.ovx.OVXView}.
 * <p>
 * Note* : This is an internal component of the SydaliaX SDK, that should not
 * be adjusted directly.
 * 
 */
public final class RemotePreviewView extends FrameLayout {


	/**
	 * Initial drawable bounds in pixels; fitToScreen later replaces the bounds, not these fields.
	 */
	private int drawableWidth;
	private int drawableHeight;
	/**
	 * Longest gap in milliseconds between the first and second ACTION_UP for them to count as a
	 * double tap.
	 */
	static final int DOUBLE_TAP_TIMEOUT = 1100; // double tap threshold
	long lastTapTime; 
	long lastEventTime;
	/**
	 * Counts completed taps (ACTION_UP while clickPending); reset to 0 after a second tap is
	 * handled, or back to 1 when the second tap comes too late.
	 */
	int tapCount = 0;

	/**
	 * The context must be an Activity and OVXView.ovx_instance must already exist, since both are
	 * dereferenced here and in initDrawable.
	 */
	public RemotePreviewView(final Context context, float width,
			float height, float offsetX, float offsetY,
			final View containerView, View overlayView, 
			View parentLayout, boolean doubleTapEnabled,
			boolean menuEnabled) {
		super(context);
		// FrameLayout skips onDraw by default; without this the placeholder bitmap would never be
		// painted.
		setWillNotDraw(false);
		this.activity = (Activity) context;

		if(OVXView.remote_animURL!=null){
			OVXLog.d("INDUS","Creating drawable from image:"+OVXView.remote_animURL);
		}


		resetPending=true;
		this.drawableHeight = (int) height;
		this.drawableWidth = (int) width;


		this.doubleTapEnabled = doubleTapEnabled;
		this.menuEnabled = menuEnabled;

		// The offsets are static, so every instance shares them, and a new view starts where the
		// caller puts it.
		RemotePreviewView.offsetX = offsetX;
		RemotePreviewView.offsetY = offsetY;

		this.scaleDetector = new ScaleGestureDetector(context, new PinchZoomListener());
		selfView = this;
		initDrawable();
		previewContainer = (RelativeLayout) containerView;
		this.parentLayout = (FrameLayout) parentLayout;
		this.previewAttached = true;
		this.overlayView = overlayView;
		// The preview view comes from the shared instance and is stored statically, so recreate
		// re-parents that same view into previewContainer.
		preview = OVXView.ovx_instance.remotePreview;

	}



	/**
	 * The real remote video view that recreate places inside previewContainer.
	 */
	protected static View preview ;

	protected RelativeLayout previewContainer;
	protected View overlayView;
	private FrameLayout parentLayout;
	private boolean previewAttached;
	public float scaleBase;
	/**
	 * Top-left corner of the drawn placeholder in this view's coordinates; onDraw translates by it
	 * and recreate uses it as the container's margins.
	 */
	public static float offsetX;
	public static float offsetY;

	protected static View previewView ;

	/**
	 * Marks that no finger is tracked; ACTION_CANCEL, and any ACTION_UP path that does not break,
	 * resets activePointerId to it.
	 */
	private static final int NO_POINTER = -1;
	private int activePointerId = NO_POINTER;
	protected float scaleFactor = 1.f;
	private boolean initialized = false;
	private Activity activity;
	private boolean moved;

	/**
	 * Set in the constructor and cleared on the first ACTION_DOWN; nothing shown reads it.
	 */
	private boolean resetPending;

	private Drawable bitmapDrawable;

	private FrameLayout.LayoutParams outerLayoutParams;

	private RelativeLayout.LayoutParams innerLayoutParams;

	private RelativeLayout.LayoutParams spareLayoutParams;

	private Bitmap sourceBitmap;

	private float downX;
	private float downY;
	private float lastX;
	private float lastY;


	private FrameLayout.LayoutParams placeholderParams;

	private File cacheFile;

	private boolean menuEnabled;

	private boolean doubleTapEnabled;

	private String animationName;

	private ScaleGestureDetector scaleDetector;

	/**
	 * True from ACTION_DOWN until the gesture turns into a drag or pinch; ACTION_UP treats it as a
	 * tap only while it is still set.
	 */
	private boolean clickPending;

	private FrameLayout selfView;
	private int scaledHeight;
	private int scaledWidth;

	final Handler handler = new Handler();
	/**
	 * Re-lays the preview at the size last computed in onTouchEvent; the handler only ever removes
	 * it, on drags and double taps.
	 */
	Runnable singleTapRunnable = new Runnable() {
		@Override
		public void run() {
			OVXLog.d("INDUS","recreatevideo on single tap ");
			recreate(scaledWidth,scaledHeight);
		}
	};

	/**
	 * Routes every event through the scale detector first, then handles drag, tap and pointer
	 * changes; it returns false only for a down outside the placeholder, which lets the touch pass
	 * to views underneath.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Let the ScaleGestureDetector inspect all events.
		scaleDetector.onTouchEvent(ev);
		final int action = ev.getAction();
		Rect rect = new Rect();
		if(bitmapDrawable!=null)
			bitmapDrawable.copyBounds(rect);
		// The on-screen size is the drawable bounds times scaleFactor; for example, 320x240 bounds
		// at scale 1.5 give 480x360.
		scaledHeight = (int) (rect.height() * scaleFactor);
		scaledWidth = (int) (rect.width() * scaleFactor);
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			resetPending=false;
			clickPending = true;
			final float x1 = ev.getX();
			final float y1 = ev.getY();
			downX = x1;
			downY = y1;
			lastX = x1;
			lastY = y1;
			activePointerId = ev.getPointerId(0);
			// Accepts the down only within 30 px around the drawn rectangle; with offsetX 100 and
			// scaledWidth 200, x must fall between 70 and 330.
			if(x1 < (offsetX-30) || x1 > (offsetX+scaledWidth+30) || y1 <(offsetY-30) || y1>(offsetY+scaledHeight+30))
			return false;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			// Extract the index of the pointer that left the touch sensor.
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == activePointerId) {
				// Pointer ids stay fixed while indices shift; when the tracked finger lifts,
				// tracking moves to the other of the first two pointers so the drag continues
				// without a jump.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				lastX = ev.getX(newPointerIndex);
				lastY = ev.getY(newPointerIndex);
				activePointerId = ev.getPointerId(newPointerIndex);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE : {
			final int pointerIndex = ev.findPointerIndex(activePointerId);
			final float x1 = ev.getX(pointerIndex);
			final float y1 = ev.getY(pointerIndex);

			// Only move if the ScaleGestureDetector isn't processing a gesture.
			if (!scaleDetector.isInProgress()) {
				// A drag moves the placeholder by the finger's movement since the last event, kept
				// in the static offsets.
				handler.removeCallbacks(singleTapRunnable);
				final float dx = x1 - lastX;
				final float dy = y1 - lastY;

				moved=true;
				offsetX+=dx;
				offsetY+=dy;

				// Counts as a drag once the summed x and y distance from the down point passes 20
				// px; for example, 15 px across and 8 px down gives 23.
				if(clickPending && (Math.abs((ev.getX()-downX)) + Math.abs((ev.getY()-downY)))>20){

					if (preview != null && previewAttached == true) {
						previewContainer.removeAllViews();
						parentLayout.removeView(previewContainer);
						previewAttached = false;
						// After detaching, this view stands in as parentLayout, so recreate later
						// adds the container here.
						parentLayout = this;
					}
					if (overlayView != null) {
						overlayView.setVisibility(View.INVISIBLE);
					}
					if (previewContainer != null) {
						previewContainer.setVisibility(View.GONE);
					}
					OVXLog.d("INDUS","setting click_flag to false --- condition1");
					clickPending=false;
				}
				invalidate();
				if(OVXView.ovx_instance.clickListener!=null)
					OVXView.ovx_instance.clickListener.onMove();
			}
			else {
				// A pinch in progress always detaches the container and cancels the tap, with no
				// distance threshold.
				moved=true;
				if (previewAttached == true) {
					previewContainer.removeAllViews();
					parentLayout.removeView(previewContainer);
					previewAttached = false;
					parentLayout = this;
				}
				if (overlayView != null) {
					overlayView.setVisibility(View.INVISIBLE);
				}
				if (previewContainer != null) {
					previewContainer.setVisibility(View.GONE);
				}
				OVXLog.d("INDUS","setting click_flag to false --- condition2");
				clickPending=false;
				if(OVXView.ovx_instance.clickListener!=null)
					OVXView.ovx_instance.clickListener.onScale();
			}
			lastX = x1;
			lastY = y1;
			break;
		}
		case MotionEvent.ACTION_UP: 
		{
			// A tap only counts if no drag or pinch cleared clickPending; the first tap notifies
			// onPointerUp and waits for a possible second.
			if(clickPending){
				tapCount++;
				if (tapCount == 1) {//first tap
					lastTapTime = System.currentTimeMillis();
					OVXLog.d("INDUS","in remoteview ---  single tap gesture ");

					if(OVXView.ovx_instance.clickListener!=null)
						OVXView.ovx_instance.clickListener.onPointerUp();
					break;
				}
				else if (tapCount == 2) {
					// Example: a second tap 800 ms after the first is a double tap; at 1500 ms it
					// is treated as a new first tap.
					long lastTapDuration = System.currentTimeMillis() - lastTapTime;
					OVXLog.d("INDUS","in remoteview ---  second click on tap  duration:"+lastTapDuration);
					if (lastTapDuration > DOUBLE_TAP_TIMEOUT) {
						OVXLog.d("INDUS","in remoteview ---  double tap gesture too late");
						if(OVXView.ovx_instance.clickListener!=null)
							OVXView.ovx_instance.clickListener.onPointerUp();
						tapCount = 1;
						lastTapTime = System.currentTimeMillis();
						break;
					}
					else {	
						OVXLog.d("INDUS","in remoteview ---  double tap gesture ");
						// Fit-to-screen needs double tap enabled and menu disabled; the opposite
						// pair shows the menu, and any other pair just resets the count.
						if (clickPending && !menuEnabled && doubleTapEnabled) { //double tap
							handler.removeCallbacks(singleTapRunnable);
							fitToScreen();
							if(OVXView.ovx_instance.clickListener!=null)
								OVXView.ovx_instance.clickListener.onDoubleClick();
							tapCount = 0;
							break;
						}
						else if (clickPending && !doubleTapEnabled && menuEnabled) {// double tap disabled and menu enabled
							OVXView.ovx_instance.showOVXMenu();
							tapCount = 0;
						}else{
							tapCount = 0;
						}
					}
				}
			}
			else {
				// After a drag or pinch, the real preview is placed at the placeholder's current
				// size and offset.
				handler.removeCallbacks(singleTapRunnable);
				recreate(scaledWidth,scaledHeight);
			}
		}
		// ACTION_UP paths that do not break fall through into this case, so activePointerId is
		// reset after them too.
		case MotionEvent.ACTION_CANCEL: {
			activePointerId = NO_POINTER;
			break;
		}
		}
		return true;
	}

	/**
	 * The screen size is read but not used; only offset, scale and the drawable take part in
	 * drawing.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		Point size = new Point();
		int screenWidth = 0;
		int screenHeight = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			activity.getWindowManager().getDefaultDisplay().getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		}


		// Translation comes before scaling, so the offset is in unscaled pixels and the bitmap
		// grows from its top-left corner.
		canvas.translate(offsetX, offsetY);
		canvas.scale(scaleFactor, scaleFactor);
		bitmapDrawable.draw(canvas);
		canvas.restore();

	}

	/**
	 * Recreates the remote preview. 
	 * @param drawable_scaled_width width of the preview container
	 * @param drawable_scaled_height height of the preview container
	 */

	public synchronized void recreate(int drawable_scaled_width,int drawable_scaled_height) {

		// Example: called with 480x360, the container is 480x360 at margins (offsetX, offsetY) and
		// the preview inside it is 470x350, centred, leaving a 5 px band for the border.
		OVXLog.d("INDUS"," Recreate : drawable_scaled_width:"+drawable_scaled_width+" drawableWidth:"+drawableWidth+" (drawable_scaled_width/drawable_scaled_height):"+(float)(drawable_scaled_width/drawable_scaled_height));
		// Detaching on the first call turns this view into parentLayout for all later calls.
		if (previewAttached == true) {
			previewContainer.removeAllViews();
			parentLayout.removeView(previewContainer);
			this.previewAttached = false;
			parentLayout = this;
		}


		// The preview and any overlay are removed before the container is re-added, so repeated
		// calls start from an empty container.
		if (previewContainer != null ){
			previewContainer.setVisibility(View.VISIBLE);
			previewContainer.removeView(preview);
			if(overlayView!=null)
				previewContainer.removeView(overlayView);
			parentLayout.removeView(previewContainer);
		}
		parentLayout.removeView(previewContainer);

		this.outerLayoutParams = new FrameLayout.LayoutParams(drawable_scaled_width, drawable_scaled_height);
		this.innerLayoutParams = new RelativeLayout.LayoutParams(drawable_scaled_width - 10, drawable_scaled_height - 10);

		this.innerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.innerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.innerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);


		// Top-left gravity makes the margins act as absolute x/y positions inside the parent.
		this.outerLayoutParams.setMargins((int) offsetX, (int)offsetY, 0, 0);
		this.outerLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		// A View can have only one parent, so the preview is taken out of wherever it is before
		// addView.
		if(preview.getParent()!=null){
			((ViewManager)preview.getParent()).removeView(preview);
		}
		previewContainer.addView(preview, innerLayoutParams);

		parentLayout.addView(previewContainer, this.outerLayoutParams);

		previewContainer.requestLayout();
		previewContainer.bringToFront();


		// All eight radii are zero, so the border is a plain rectangle in light grey, 6 wide.
		RoundRectShape roundRectShape = new RoundRectShape(new float[] { 0f, 0f, 0f,0f, 0f, 0f, 0f,0f }, null, null);
		BorderDrawable d = new BorderDrawable(roundRectShape, Color.TRANSPARENT, Color.LTGRAY, 6);
		previewContainer.setBackgroundDrawable(d);

		// The shared instance keeps the last placed position and size of the remote preview, then
		// rebuilds its rounded drawable from them.
		OVXView.ovx_instance.remoteX = offsetX;
		OVXView.ovx_instance.remoteY = offsetY;

		OVXView.ovx_instance.remoteHeight=drawable_scaled_height;
		OVXView.ovx_instance.remoteWidth=drawable_scaled_width;

		if(OVXView.ovx_instance.clickListener!=null)
			OVXView.ovx_instance.clickListener.onPointerUp();

		OVXLog.d("INDUS","remotewidth:"+OVXView.ovx_instance.remoteWidth+"-- remoteHeight:"+OVXView.ovx_instance.remoteHeight);
		OVXView.ovx_instance.createRoundedDrawable();

	}

	/**
	 * Instantiates the bitmap drawable.
	 */
	private void initDrawable() {
		// Builds the placeholder bitmap only once; later calls only reset the bounds to the
		// constructor size.
		if(bitmapDrawable==null){
			OVXLog.d("INDUS"," ovx_instance:"+OVXView.ovx_instance);
			// With no image path, or when the bitmap is hidden, a new ARGB bitmap is fully
			// transparent, so every zero pixel is set to black and the placeholder is a black box.
			if(OVXView.ovx_instance.hideBitmap || OVXView.remote_animURL==null){
				sourceBitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Config.ARGB_8888);
				int []  allpixels = new int [ sourceBitmap.getHeight()*sourceBitmap.getWidth()]; 

				sourceBitmap.getPixels(allpixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

				for(int i =0; i<sourceBitmap.getHeight()*sourceBitmap.getWidth();i++){

					if(allpixels[i] == 0 )
						allpixels[i] = Color.BLACK ;
				}
				sourceBitmap.setPixels(allpixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());


			} else{
				sourceBitmap = BitmapFactory.decodeFile(OVXView.remote_animURL);}


			// Composed onto a light grey frame before being wrapped in a drawable.
			Bitmap bmpSource = roundBitmap(sourceBitmap, Color.LTGRAY, 0, 5, activity);			
			bitmapDrawable = new BitmapDrawable(getResources(), bmpSource);
			OVXLog.d("INDUS","Using image for gesture --- animurl:"+OVXView.remote_animURL+"bmpSource in remoteView:"+bmpSource);
		}
		// The bounds fix the unscaled size that onTouchEvent multiplies by scaleFactor and onDraw
		// paints.
		bitmapDrawable.setBounds(0, 0, drawableWidth, drawableHeight);
	}
	/**
	 * Same bitmap path as initDrawable, but it returns a new drawable without bounds and does not
	 * touch bitmapDrawable.
	 */
	private Drawable createDrawable() {
		if(OVXView.ovx_instance.hideBitmap || OVXView.remote_animURL==null){
			sourceBitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Config.ARGB_8888);
			int []  allpixels = new int [ sourceBitmap.getHeight()*sourceBitmap.getWidth()]; 

			sourceBitmap.getPixels(allpixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

			for(int i =0; i<sourceBitmap.getHeight()*sourceBitmap.getWidth();i++){

				if(allpixels[i] == 0 )
					allpixels[i] = Color.BLACK ;

			}
			sourceBitmap.setPixels(allpixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());


		} else{
			sourceBitmap = BitmapFactory.decodeFile(OVXView.remote_animURL);}


		Bitmap bmpSource = roundBitmap(sourceBitmap, Color.LTGRAY, 0, 5, activity);			
		Drawable drawable = new BitmapDrawable(getResources(), bmpSource);
		OVXLog.d("INDUS","Using image for gesture --- animurl:"+OVXView.remote_animURL+"bmpSource in remoteView:"+bmpSource);
		return drawable;
	}

	/**
	 * Copies the bitmap's pixels through a memory-mapped temporary file into a
	 * new bitmap of the same size and config.
	 */
	private Bitmap convertToMutable(Bitmap bitmap) {
		OVXLog.d("INDUS"," bitmap to be converted:"+bitmap);
		// Starts as the input, so a failure to create or map the temporary file returns the
		// original bitmap.
		Bitmap mutableBitmap = bitmap;
		try {
			File file = new File("/data/data/"+activity.getPackageName()+File.separator+"temp.tmp");
			RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Config config = bitmap.getConfig();
			FileChannel channel = randomAccessFile.getChannel();
			// The mapped region is exactly rowBytes times height, the byte count
			// copyPixelsToBuffer writes for the whole bitmap.
			MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, bitmap.getRowBytes()*height);
			bitmap.copyPixelsToBuffer(buffer);
			mutableBitmap = Bitmap.createBitmap(width, height, config);
			((Buffer) buffer).position(0);
			// The buffer is rewound first, so the copy back reads from the first pixel.
			mutableBitmap.copyPixelsFromBuffer(buffer);
			channel.close();
			randomAccessFile.close();
			file.delete();
		} catch (FileNotFoundException e) {
			OVXLog.e("INDUS","Exception:"+e.getMessage());
		} catch (IOException e) {
			OVXLog.e("INDUS","Exception:"+e.getMessage());
		}
		return mutableBitmap;
	}


	/**
	 * The border thickness is 5 dp and the corner radius 0 dp, converted with the display density;
	 * at density 2.0 the stroke is 10 px.
	 */
	private static Bitmap roundBitmap(Bitmap bitmap, int borderColor, float cornerRadius, float borderThickenss, Context context) {
		Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(roundBitmap);

		int borderThickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
		int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics());
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);


		paint.setAntiAlias(true);
		paint.setColor(Color.LTGRAY);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, radius, radius, paint);

		// SRC_IN keeps the source bitmap only where the grey fill was drawn, clipping it to the
		// rectangle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		// The stroke straddles the edge, so about half of its width lands inside the bitmap over
		// the image.
		paint.setColor(Color.LTGRAY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderThickness);
		canvas.drawRoundRect(rectF, radius, radius, paint);


		return roundBitmap;
	}


	/**
	 * Copies the bundled countdown PNG from the classpath into the app data directory once and
	 * points OVXView.remote_animURL at it, so initDrawable can decode it as the placeholder.
	 */
	public static void extractImageResource() {

		File file = null;

		try{
			file = new File(OVXView.parentActivity.getApplicationInfo().dataDir+"/"+"ovx_countdown_static.png");

			// An existing copy is reused as it is, without re-extraction.
			if(!file.exists()){
				try (InputStream is = OVXView.class.getClassLoader().getResourceAsStream("com/sydalia/ovx/ovx_countdown_static.png");
						OutputStream fos = new FileOutputStream(file)) {

					// Copies in 1 MiB chunks until read returns no more bytes.
					byte[] buffer = new byte[1048576];
					int count;
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				}
			}else{
				OVXView.remote_animURL = file.getAbsoluteFile().toString();	
				return;
			}

			OVXLog.d("INDUS","referenced resource:::"+file.getAbsoluteFile().toString()+"  size of file:::"+file.length());


			OVXView.remote_animURL = file.getAbsoluteFile().toString();
			file.getAbsoluteFile().canExecute();
			file.getAbsoluteFile().canRead();
			file.getAbsoluteFile().canWrite();
			OVXLog.d("INDUS","Image Loaded");

		}catch (Exception e){
			OVXLog.e("INDUS","EXCEPTION on retrieveing resource"+e);
			// A failed copy is deleted so the next start does not mistake a partial file for a
			// finished one and reuse it.
			if(file!=null) file.delete(); // leave no partial image for the next start
		}
	}

	/**
	 * Updates scaleFactor during a pinch; onTouchEvent and onDraw read the new value.
	 */
	final class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		private Matrix matrix = new Matrix();

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The detector reports the change since the last event, so factors multiply: 1.2 then
			// 1.1 gives 1.32.
			scaleFactor *= detector.getScaleFactor();
			// Don't let the object get too small or too large.
			scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 10.0f));

			if(bitmapDrawable!=null){
				Rect rect = new Rect();
				bitmapDrawable.copyBounds(rect);
				// The scaled size is measured against the unscaled drawable bounds, not the
				// screen.
				int height = (int) (rect.height() *  scaleFactor );
				int width = (int) (rect.width() * scaleFactor);

				//check whether the screen is in portrait or landscape
				if(OVXView.ovx_instance.getScreenHeight()>OVXView.ovx_instance.getScreenWidth()){
					// Portrait limits height between 200 px and screen height plus 100; for bounds
					// 400 px high on a 1920 px screen, a factor of 6 becomes 2020 / 400 = 5.05,
					// and 0.4 becomes 200 / 400 = 0.5.
					if(height>=(OVXView.ovx_instance.getScreenHeight()+100))
						scaleFactor = ((OVXView.ovx_instance.getScreenHeight())+100)/(float)(rect.height());
					else if(height<200)
						scaleFactor = 200/(float)(rect.height());
				}else{
					if(width>=(OVXView.ovx_instance.getScreenWidth()+100))
						scaleFactor = ((OVXView.ovx_instance.getScreenWidth())+100)/(float)(rect.width());
					else if(height<200)
						scaleFactor = 200/(float)(rect.height());
				}


			}

			// Triggers onDraw with the new factor.
			RemotePreviewView.this.invalidate();
			return true;
		}
	}

	/** 
	 * Adds an external view to the remote preview container.
	 * 
	 * @param view The external view (Along with its logic) to be added.
	 * @param params The LayoutParams of the view.
	 */
	public void addExternalView( View view, ViewGroup.LayoutParams params ) {
		// A View can have only one parent, so it is removed from any current one before it goes
		// into the container.
		if(view.getParent()!=null ){
			((ViewGroup)view.getParent()).removeView(view);
		}

		OVXLog.d("INDUS","adding external view in remoteView");
		previewContainer.addView( view, params );
		previewContainer.requestLayout();
	}

	/**
	 * Sizes the preview to a 4:3 box that fills the screen width in portrait or the height in
	 * landscape, centres it, and places it at once through recreate.
	 */
	@SuppressLint("NewApi")
	public void fitToScreen() {
		Point size = new Point();
		int screenWidth = 0;
		int screenHeight = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			activity.getWindowManager().getDefaultDisplay().getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		}

		// Ratios of the screen to a 320x240 base; only the one that fits the current orientation
		// is used.
		float widthRatio=(float)screenWidth/(float)320;
		float heightRatio=(float)screenHeight/(float)240;
		OVXLog.d("INDUS","width variable ratio  :::"+widthRatio);
		OVXLog.d("INDUS","height variable ratio  :::"+heightRatio);

		// Example portrait 1080x1920: widthRatio 3.375 gives height 810 and offsetY (1920 - 810) /
		// 2 = 555.
		if(activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			scaledWidth = screenWidth;
			scaledHeight = (int)((240)*(widthRatio));
			offsetY = (screenHeight-(int)((240)*(widthRatio)))/2;
			offsetX=0;
		}else{
			// Example landscape 1920x1080: heightRatio 4.5 gives width 1440, height 1069 (99% of
			// 1080), and offsetX 240.
			scaledWidth = (int)((320)*(heightRatio));
			scaledHeight = (int) (screenHeight*(0.99)); 
			offsetX = (screenWidth-(int)((320)*(heightRatio)))/2;
			offsetY=0;
		}

		// The fitted size goes into the drawable bounds with the scale set to 1, so later touches
		// compute scaled sizes from this size.
		scaleFactor=1f;
		bitmapDrawable.setBounds(0, 0, scaledWidth, scaledHeight);
		OVXLog.d("INDUS","mScaleFactor:"+scaleFactor);
		recreate(scaledWidth,scaledHeight);
	}

}
