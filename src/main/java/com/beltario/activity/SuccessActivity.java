/*
 * Shows a confirmation screen filled from the launching intent's "title" and "amount" extras; the
 * done button marks the back-office tab as current and returns to the tab holder.
 */
package com.beltario.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.beltario.utils.TabHistory;

public class SuccessActivity extends Activity {
	private TextView textView_sucess;
	private TextView textView_successname;
	private TextView textView_successamount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_success);
		 textView_sucess = (TextView) findViewById(R.id.textView_sucess);
		 textView_successname = (TextView) findViewById(R.id.textView_successname);
		 textView_successamount = (TextView) findViewById(R.id.textView_successamount);
		 // getExtras is null when the intent carries no extras, so this would throw.
		 String success = getIntent().getExtras().getString("title");
		 String amount = getIntent().getExtras().getString("amount");
		 textView_sucess.setText(success);
		 textView_successamount.setText(amount);
	}

	public void onClickDone(View v) 
	{
		
		Intent i = new Intent(SuccessActivity.this, TabHolderActivity.class);
		TabHistory.setCurrentTab("TAG_BACKOFFICE",SuccessActivity.this);
		startActivity(i);
		// Closing this screen keeps Back from returning to it.
		finish();
	}
}
