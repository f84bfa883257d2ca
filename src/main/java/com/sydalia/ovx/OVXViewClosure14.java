package com.sydalia.ovx;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

final class OVXViewClosure14 implements View.OnTouchListener
{
    private final boolean pinchEnabled;
    private final View dragView;

    private long lastPinchTime;
    private final int stepSize;
	public static final float SCALE_STEP = 0.1f;
    
    final OVXView ovxView;
    
    @Override
	public final boolean onTouch (View v, MotionEvent event) 
    {
        final int action = event.getAction ();
        final int actionCode = action & MotionEvent.ACTION_MASK;
        
        float sampleX = 0.0f;
        float sampleY = 0.0f;

	final int pointerCount = event.getPointerCount(); //number of touches

        switch (actionCode)
        {
        	case MotionEvent.ACTION_DOWN:
        		pressed = true;
        		break;
	    case MotionEvent.ACTION_UP:
		OVXLog.d("INDUS","msg");
        		if( pressed && !dragEnabled && ovxView.showMenuOnTap )
        		{        		
        			ovxView.showOVXMenu();
        		}
        		else if( pressed && !ovxView.showMenuOnTap && dragEnabled )
        		{
        			ovxView.toggleFullScreen();            		
	}             	
	            break;

		 case MotionEvent.ACTION_POINTER_DOWN:
			sampleX = event.getX(0); 
			sampleY = event.getY(0);
			lastPinchTime = SystemClock.uptimeMillis();
			break;
			
		 case MotionEvent.ACTION_MOVE:
			
			startX=event.getX(0); 
			startY=event.getY(0);
			if(pointerCount > 1 && pinchEnabled)
			{
				secondX = event.getX(1);
				secondY = event.getY(1);
				
				if (startX > secondX) {
					float tempX = startX;
					startX = secondX;
					secondX = tempX;
					float tempY = startY;
					startY = secondY;
					secondY = tempY;				
				}
				pinchDistance = (float) Math.sqrt(Math.pow((secondX - startX), 2.0D) + Math.pow((secondY - startY), 2.0D));
				distanceDelta = pinchDistance - previousDistance;
				
				final long curTime = SystemClock.uptimeMillis ();
			
				if ((curTime - lastPinchTime) > 100)
				{
					lastPinchTime = 0;
					
					ScaleAnimation pinchAnimation = null;
					String pinchMode;
					
					if (distanceDelta > 0) 
					{
						pinchAnimation = new ScaleAnimation (scaleX, scaleX += SCALE_STEP, scaleY, scaleY += SCALE_STEP, 1, 0.5f, 1, 0.5f);
						pinchMode ="grow";						
					} 
					else
					{
						pinchAnimation = new ScaleAnimation (scaleX, scaleX -= SCALE_STEP, scaleY, scaleY -= SCALE_STEP, 1, 0.5f, 1, 0.5f);
						pinchMode = "shrink";
						
					}
					pinchAnimation.setDuration (1);
					
					pinchAnimation.setInterpolator (OVXView.parentActivity, android.R.anim.accelerate_interpolator);
					pinchAnimation.setAnimationListener (new Animation.AnimationListener ()
					{
						
						@Override
						public final void onAnimationStart (final Animation arg0)
						{
						}
						
						@Override
						public final void onAnimationRepeat (final Animation arg0)
						{
							// not used.
						}
						
						@Override
						public final void onAnimationEnd (final Animation arg0)
						{
						}
					});
					
					lastPinchTime = curTime;
					
					OVXLog.d("INDUS", "dist_cur:" + pinchDistance +"---pinch_mode:"+pinchMode + "dist_pre:" + previousDistance); 
					
					//if the distance between touch points has increased, then grow
					if (pinchMode.equals("grow"))  
					{
						FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) v.getLayoutParams(); 
						OVXLog.d("INDUS", "Before growing par.height" +par.height + "---par.width:" + par.width); 
						par.height += stepSize;
						par.width += stepSize;
						
						v.setLayoutParams(par);
						
					} 
					//if the distance between touch points has decreased, then shrink
					else if( pinchMode.equals("shrink"))  
					{
						FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) v.getLayoutParams(); 
						if (par.height > stepSize && par.width > stepSize)
						{
							par.height -= stepSize;
							par.width -= stepSize;
						}
					
						v.setLayoutParams(par);
						OVXLog.d("INDUS", "After shrinking par.height" +par.height + "---par.width:" + par.width);
						
					}
							
				previousDistance = pinchDistance;
			  }
	
			} 	
				else if(pointerCount == 1)
				{
					FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) dragView.getLayoutParams();	
				
					par.gravity=(Gravity.LEFT|Gravity.TOP);   	
					par.topMargin = ((int) event.getRawY() - dragView.getHeight());
					par.leftMargin = ((int) event.getRawX() - (dragView.getWidth()/2));
					dragView.setLayoutParams(par);
					ovxView.remoteY = par.topMargin;
					ovxView.remoteX = par.leftMargin;
				}
				pressed = false; 
				break;    					
             	default:
                 break;
        }
        return true;
    }
    
    public boolean pressed;

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAG = 1;
    public static final int STATE_PINCH = 2;
    public static final int STATE_SINGLE = 1;

    protected float startX;
    protected float startY;
    protected float secondX;
    protected float secondY;
    protected float scaleX;
    protected float scaleY;
    protected float pinchDistance;
    protected float previousDistance;
    protected float distanceDelta;

    OVXViewClosure14 (final OVXView param1, final boolean pinchEnabled,  final int stepSize, final View dragView, final boolean dragEnabled)
    {
    	ovxView = param1;
        
        this.pinchEnabled = pinchEnabled;
      
        this.stepSize = stepSize;
        
        this.dragView = dragView;
        
        this.dragEnabled = dragEnabled;
        
        this.pressed = false;
        this.scaleX = 1;
        this.scaleY = 1;
        this.pinchDistance = -1.0f;
        this.previousDistance = -1.0f;
        this.distanceDelta = 0.0f;
    }
    
    private final boolean dragEnabled;
}
