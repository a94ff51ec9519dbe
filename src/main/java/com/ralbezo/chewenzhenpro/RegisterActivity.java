/*
 * Shows the account registration layout and closes the screen when the register button is pressed.
 */
package com.ralbezo.chewenzhenpro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class RegisterActivity extends MyActivity{
	
	private Button buttonRegister;
	
	protected void onCreate(Bundle savedInstanceState) {
		// Called first so the title removal and portrait lock from MyActivity happen before
		// setContentView.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_register_account);
		
		findView();
		
		initView();
	}
	
	private void findView(){
		
		buttonRegister = (Button)findViewById(R.id.buttonRegister);
	}
	
	private void initView(){
		
		buttonRegister.setOnClickListener(this);
	}

	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.buttonRegister:
			
			// Only closes this activity and returns to the previous one; no request is sent from
			// here.
			finish();
			
			break;

		default:
			break;
		}
		
		super.onClick(v);
	}
}
