/*
 * Settings screen whose buttons open other screens, switch the app language, log out or leave the
 * app. The click handlers that open another screen start it and finish this activity. Those that
 * open WebViewActivity also record in the CheckWeb preferences that the web view was reached from
 * here. The language picker is a two-step dialog that stores the choice in CL?ZZ_LANGUAGE, updates
 * the resource locale and restarts TabHolderActivity. Logging out removes the stored user_id, and
 * Back ends the whole process.
 */
package com.beltario.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.beltario.utils.TabHistory;

import java.util.Locale;

public class SettingsActivity extends Activity {

	ToggleButton tButton;
	TextView textView_moneyCountDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		tButton = (ToggleButton) findViewById(R.id.toggleButton1);
		// The toggle only shows an On or Off toast; its state is not stored anywhere in this
		// class.
		tButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked)
					Toast.makeText(SettingsActivity.this, "On",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(SettingsActivity.this, "Off",
							Toast.LENGTH_SHORT).show();
			}
		});

		/* Get app version name */
		textView_moneyCountDown = (TextView) findViewById(R.id.textView_moneyCountDown);

		// The view named textView_moneyCountDown shows the installed version name; if the package
		// lookup fails, the text keeps its layout value and the error is only logged.
		try {
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			textView_moneyCountDown.setText("Version: " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void onClickUpdateProfile(View v) {
		// Opens UpdateProfileActivity with the paywithclixzz extra set to its own name, then
		// finishes this screen.
		Intent i = new Intent(SettingsActivity.this, UpdateProfileActivity.class);

		i.putExtra("paywithclixzz", "paywithclixzz");
		startActivity(i);
		finish();
	}

	public void onClickLanguage(View v) {

		// Final so the item listener can map the tapped index back to a language name; the order
		// of the adds below is the index order.
		final ArrayAdapter<String> arrayAdapter;
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                this);
        builderSingle.setIcon(R.drawable.logo1);
        builderSingle.setTitle("Select Language");
 
        arrayAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.select_dialog_singlechoice);

        arrayAdapter.add("English");
        arrayAdapter.add("Thai");
        arrayAdapter.add("Spanish");
        arrayAdapter.add("Dutch");
        arrayAdapter.add("German");
        arrayAdapter.add("Tagalog");
        arrayAdapter.add("Russian");
        arrayAdapter.add("Finnish");
        arrayAdapter.add("Swedish");
 
        builderSingle.setNegativeButton("cancel",
                new DialogInterface.OnClickListener() {
 
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
 
        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
 
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping a language only opens a confirmation dialog; nothing changes
                        // until its OK button is pressed.
                        final String  strName = arrayAdapter.getItem(which);
                        AlertDialog.Builder builderInner = new AlertDialog.Builder(
                                SettingsActivity.this);
                        builderInner.setMessage(strName);
                        builderInner.setTitle("Your Selected Item is");
                        builderInner.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
 
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    	 // Each branch saves the choice under the key language
                                    	 // with the spelling written in that branch, for example
                                    	 // english and thai in lower case but Russian capitalised.
                                    	 SharedPreferences.Editor editor = getSharedPreferences("CL?ZZ_LANGUAGE",Context.MODE_PRIVATE).edit();
                                    	// config collects the chosen locale and is applied to this
                                    	// activity's resources once the branches are done; a
                                    	// branch that sets nothing, such as Tagalog, leaves it as
                                    	// newly constructed and saves no choice.
                                    	Configuration config = new Configuration();
                                    	Locale locale ;
                                    	if(strName.equalsIgnoreCase("english")){
                                    		  config.locale = Locale.ENGLISH;
                                    		  editor.putString("language", "english");
                                    		  editor.apply();
                                    	}else if(strName.equalsIgnoreCase("Thai")){
                                    		  locale = new Locale("th");
                                      		 Configuration config1 = new Configuration();
                                      	     config.locale = locale;
                                      	     // config1 is a new Configuration on which this branch
                                      	     // sets no field; the locale picked here reaches the
                                      	     // resources through config. The German, Finnish,
                                      	     // Spanish, Dutch and Swedish branches follow the same
                                      	     // pattern.
                                      	     getBaseContext().getResources().updateConfiguration(config1,
                                      	    		getBaseContext().getResources().getDisplayMetrics());
                                      	     editor.putString("language", "thai");
                                      	     editor.apply();
                                    	}else if(strName.equalsIgnoreCase("Tagalog")){
                               		  
                                     	}else if(strName.equalsIgnoreCase("German")){
                                     		 locale = new Locale("de");
                                       		 Configuration config1 = new Configuration();
                             	             config.locale = locale;
                             	             getBaseContext().getResources().updateConfiguration(config1,
                             	      	      getBaseContext().getResources().getDisplayMetrics());
                             	             editor.putString("language", "german");
                             	             editor.apply();
                                     	}else if(strName.equalsIgnoreCase("Russian")){
                                     		// Russian sets the locale and saves the choice without
                                     		// the extra base-context update that the other
                                     		// non-English branches make.
                                     		config.locale = new Locale("ru");
                                   		    editor.putString("language", "Russian");
                                   		    editor.apply();
                                   	} else if(strName.equalsIgnoreCase("Finnish")){
                                   		 locale = new Locale("fi");
                                   		 Configuration config1 = new Configuration();
                              	         config.locale = locale;
                              	         getBaseContext().getResources().updateConfiguration(config1,
                              	    		 getBaseContext().getResources().getDisplayMetrics());
                              	         editor.putString("language", "Finnish");
                              	         editor.apply();
                                    	}else if(strName.equalsIgnoreCase("Spanish")){
                                    		 locale = new Locale("es");
                                    		 Configuration config1 = new Configuration();
                               	             config.locale = locale;
                               	             getBaseContext().getResources().updateConfiguration(config1,
                               	    		 getBaseContext().getResources().getDisplayMetrics());
                               	             editor.putString("language", "Spanish");
                               	             editor.apply();

                                    	}else if(strName.equalsIgnoreCase("Dutch")){
                                    		 locale = new Locale("nl");
                                    		 Configuration config1 = new Configuration();
                               	             config.locale = locale;
                               	             getBaseContext().getResources().updateConfiguration(config1,
                               	    		 getBaseContext().getResources().getDisplayMetrics());
                               	             editor.putString("language", "Dutch");
                               	             editor.apply();
                                    	}else if(strName.equalsIgnoreCase("Swedish")){
                                    		 locale = new Locale("sv");
                                    		 Configuration config1 = new Configuration();
                               	             config.locale = locale;
                               	             getBaseContext().getResources().updateConfiguration(config1,
                               	    		 getBaseContext().getResources().getDisplayMetrics());
                               	             editor.putString("language", "Swedish");
                               	             editor.apply();
                                    	}
                                    	// Passing null for the display metrics leaves them
                                    	// unchanged. The activity is then finished and
                                    	// TabHolderActivity is started afresh from the base
                                    	// context.
                                    	getResources().updateConfiguration(config, null);
                                        finish();
                                        startActivity(new Intent(getBaseContext(), TabHolderActivity.class));
                                	
                                        dialog.dismiss();
                                    }
                                });
                         builderInner.show();
                    }
                });
        builderSingle.show();
			
	}

	public void onClickPrivacyPolicy(View v) {
		
		Intent i = new Intent(SettingsActivity.this, WebViewActivity.class);
		// Passes privacypolicy under the extra named video. setPreference still runs after
		// finish(), because finish() only schedules the close, and records settingsactivity under
		// the key webwhat.
		i.putExtra("video","privacypolicy");
		startActivity(i);
		finish();
		
		//where from
		setPreference(SettingsActivity.this, "settingsactivity", "webwhat");
		
	}

	public void onClickAboutUs(View v) {
		
		// Same as the privacy policy handler, but no extra is given to WebViewActivity.
		Intent i = new Intent(SettingsActivity.this, WebViewActivity.class);
		startActivity(i);
		finish();
		
		//where from
		setPreference(SettingsActivity.this, "settingsactivity", "webwhat");
		
		
	}

	public void onClicklikeFB(View v) {
		
		Intent i = new Intent(SettingsActivity.this, WebViewActivity.class);
		// Hands the Facebook address to WebViewActivity in the video extra and records the same
		// webwhat origin; the Twitter handler below does likewise.
		i.putExtra("video","http://facebook.com");
		startActivity(i);
		finish();
		
		//where from
		setPreference(SettingsActivity.this, "settingsactivity", "webwhat");
		
	}

	public void onClickTwitter(View v) {
		
		Intent i = new Intent(SettingsActivity.this, WebViewActivity.class);
		i.putExtra("video","http://twitter.com");
		startActivity(i);
		finish();
		//where from
		setPreference(SettingsActivity.this, "settingsactivity", "webwhat");
		
		
	}

	public void onClickLogOut(View v) {

		Intent i = new Intent(SettingsActivity.this, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in the task.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		
		/* Clear user prefs */
		SharedPreferences prefs = getSharedPreferences("CL?ZZ_user", MODE_PRIVATE);
		// commit() removes user_id synchronously, so the write is done before the method returns;
		// the cart total removal sits in its own try, so a failure there is ignored.
		prefs.edit().remove("user_id").commit();
		try{
		SharedPreferences prefs_cart = getSharedPreferences("ClixzzCart", MODE_PRIVATE);
		prefs_cart.edit().remove("totalValue").commit();
		}catch (Exception e) {
		}
		
	}
	
	
	/*
	 * Save data where we got that action
	 */
	public static boolean setPreference(Context c, String value, String key) {
		// The value comes before the key: callers pass settingsactivity then webwhat, which stores
		// settingsactivity under the key webwhat in the CheckWeb file. Returns whether commit()
		// wrote the change to storage.
		c.getSharedPreferences("CheckWeb",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = c.getSharedPreferences("CheckWeb",
				Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		return editor.commit();
	}
	
	@Override
	public void onBackPressed() {
		/*
		 * We need to set tab to TAG_HOME
		 */
		TabHistory.setCurrentTab("TAG_HOME", SettingsActivity.this);

		/* Go to the home screen and exit the app */
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The launcher is brought forward, and System.exit(0) ends the process right after
		// finish(), so Back leaves the app instead of returning to a previous screen.
		startActivity(intent);
		finish();
		System.exit(0);

	}

}
