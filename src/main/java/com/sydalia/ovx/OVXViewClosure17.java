package com.sydalia.ovx;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

final class OVXViewClosure17 implements DialogInterface.OnClickListener
{
    private final boolean inCall;

     final OVXView ovxView;
    
    @Override
    public final void onClick (final DialogInterface dialog, final int item)
    {
    	String heading;
    	int versionNumber = 0;
    	String app_name = null;
    	String versionName = null;
	    try
	    {
	        PackageManager manager = OVXView.parentActivity.getPackageManager();
	        PackageInfo info = manager.getPackageInfo(OVXView.parentActivity.getPackageName(), 0);
			versionNumber = info.versionCode;
			versionName = info.versionName;
			app_name= info.applicationInfo.loadLabel(OVXView.parentActivity.getPackageManager()).toString();
	        } 
	        catch (PackageManager.NameNotFoundException e) 
	        {
			OVXLog.e("INDUS","Exception:"+e.getMessage());
	        }
	
        if (!OVXView.callActive)
        {
    	    if (inCall)
	    {
        		switch (item)
		    {
        		    case 0:
        			try
        			{
				     OVXView.ovx_instance.call ();
        			}
        			catch (Exception e)
        			{
        				OVXLog.e("INDUS","Exception:"+e.getMessage());
        				ovxView.showErrorDialog ();
        			}
        			
        			break;
        			
        		    case 1:
        		    {	
        				OVXView.askOpxIdentity (ovxView);
        		    	break;
        		    }
        			
        		    case 2:
				    OVXLog.d("INDUS","app_name:"+app_name+"versionNumber:"+versionName+"build:"+versionNumber);
        		    	heading = "About";
 	 	    		    CharSequence optionsPosture[] = new CharSequence[]
 	 	    		    { "OVX SDK by Example Vendor\n  Version : 3.1.3\n  Build :20141117\n\n" +app_name+"\n  Version:"+versionName+"\n  Build:"+versionNumber+"\n"};
 	 	    		    OVXView.showItemsDialog (OVXView.ovx_instance, heading, optionsPosture, false);
        			ovxView.errorDialog.dismiss ();
        			
        			break;
        			
        		    default:
        			break;
        		}
    	    }
    	    else
    	    {
    		ovxView.errorDialog.dismiss ();
    	    }
    	}
        else
        {
    	    if (inCall)
    	    {
        		switch (item)
		    {
        		    case 0:
        			ovxView.exitCall ();
        			break;
        			
        		    case 1:
	                OVXLog.d("INDUS", "Headset/Speaker invoke");
	                OVXView.toggleSpeakerphone ();
	                break;
        			
        		    case 2:            			
        			ovxView.toggleFullScreen ();
        			break;
        			
        		    case 3:   
        			ovxView.setAudioMute (!ovxView.isAudioMuteOn ());
        			break;
        			
        		    case 4:
        		    {	
        				OVXView.askOpxIdentity (ovxView);
        		    	break;
        		    }
        			
        		    case 5:
        			if (!ovxView.isPacketTimerSet)
        			{
        			    ovxView.setVideoMute (true);
        			    ovxView.videoMuted = true;
        			}
        			else
        			{
        			    ovxView.setVideoMute (false);
        			    ovxView.videoMuted = false;
        			}
        			break;
        			
        		    case 6:
				    OVXLog.d("INDUS","app_name:"+app_name+"versionNumber:"+versionName+"build:"+versionNumber);
        	        	heading = "About";
 		    		    CharSequence optionsPosture[] = new CharSequence[]
 		    		    { "OVX SDK by Example Vendor\n  Version : 3.1.3\n  Build :20141117\n\n" +app_name+"\n  Version:"+versionName+"\n  Build:"+versionNumber+"\n"};
 		    		    OVXView.showItemsDialog (OVXView.ovx_instance, heading, optionsPosture, false);
        			ovxView.errorDialog.dismiss ();
        			break;
        			
        		    default:
        			break;
        		}
    	    }
    	    else
    	    {
    		ovxView.errorDialog.dismiss ();
    	    }
        }
    }
    
    OVXViewClosure17 (final OVXView param1, final boolean inCall)
    {
    	ovxView = param1;
        this.inCall = inCall;
    }
}
