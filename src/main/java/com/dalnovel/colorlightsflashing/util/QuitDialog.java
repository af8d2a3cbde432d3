/*
 * Shows a titleless exit confirmation in which one click handler serves all three buttons, by view
 * id. Yes finishes MainActivity, and more apps opens a Play Store developer page. Every button,
 * including no, ends by dismissing the dialog.
 */
package com.dalnovel.colorlightsflashing.util;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

public class QuitDialog extends Dialog implements android.view.View.OnClickListener{
	
	MainActivity activity;
	public Button yesButton;
	public Button noButton;
	public Button moreAppsButton;
	
	public QuitDialog(MainActivity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {		
		// No has no case of its own; it falls through the switch straight to dismiss.
		switch(v.getId()){
			case R.id.btn_yes:
				activity.finish();
				break;
			case R.id.more_apps:
				try {
					// Tries the market: scheme first. If no app handles it, startActivity throws
					// ActivityNotFoundException and the https page is opened instead.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=DEVELOPER_ID")));

				} catch (Exception e) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID_WEB")));

				}
				break;
		}
		// This runs for every id, after finish or the store launch.
		dismiss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_quit);
    	yesButton = (Button) findViewById(R.id.btn_yes);
    	yesButton.setOnClickListener(this);
    	noButton = (Button) findViewById(R.id.btn_no);
    	noButton.setOnClickListener(this);
    	moreAppsButton = (Button) findViewById(R.id.more_apps);
    	moreAppsButton.setOnClickListener(this);
	}
	
	@Override
	public void show() {
		// The guard keeps the dialog from being shown over a finishing activity, and show failures
		// are swallowed.
		if(!activity.isFinishing()) {
			try {
				
				super.show();
			} catch (Exception e) {
			}
		}
	}
}
