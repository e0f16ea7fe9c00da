/*
 * Plain activity that only sets the new_home_select layout when created; it keeps no state.
 */
package com.welvavo.agent.ui.new_activity;

import android.app.Activity;
import android.os.Bundle;

import com.welvavo.agent.R;

public class TextActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_home_select);
		
	}
	
	
}
