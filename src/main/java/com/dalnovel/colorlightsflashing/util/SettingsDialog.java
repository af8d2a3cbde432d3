/*
 * Presents an AlertDialog of effect settings tied to MainActivity and the static
 * MainActivity.appSettings. onCreate binds every control to the one click handler and the
 * notification-flash switch to the checked-change handler. It then paints each button from the
 * current state: flash on or off, colorful, effect mode 0–9 and battery mode 0–3. Clicks change
 * the state first and then repaint from what the activity reports, so each drawable follows the
 * stored value. Colorful and the extra styles are gated on ad-free or premium pending, as in
 * MusicDialog.
 */
package com.dalnovel.colorlightsflashing.util;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalnovel.colorlightsflashing.App;
import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsflashing.tool.WhiteActivity;
import com.dalnovel.colorlightsshake.R;

public class SettingsDialog extends AlertDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    public MainActivity activity = null;
	public Button flashButton, styleButton, batteryButton, colorfulButton;
	public ImageView screenLightButton, flashLightButton;
	public RelativeLayout notiFlashlightLayout;
	public SwitchCompat notiFlashSwitch;


	boolean flashOn = true;


	public SettingsDialog(MainActivity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_settings);
    	flashButton = (Button) findViewById(R.id.btn_flash);
    	flashButton.setOnClickListener(this);
    	styleButton = (Button) findViewById(R.id.btn_style);
    	styleButton.setOnClickListener(this);

		batteryButton = (Button) findViewById(R.id.btn_battery);
		batteryButton.setOnClickListener(this);

    	colorfulButton = (Button) findViewById(R.id.btn_colorful);
    	colorfulButton.setOnClickListener(this);

    	screenLightButton = (ImageView) findViewById(R.id.iv_screenlight);
    	screenLightButton.setOnClickListener(this);

		flashLightButton = (ImageView) findViewById(R.id.iv_flashlight);
		flashLightButton.setOnClickListener(this);

		notiFlashlightLayout = (RelativeLayout) findViewById(R.id.layout_noti_flashlight);
		notiFlashlightLayout.setOnClickListener(this);
		
		// Unlocked users get the plain colorful drawable; the colorful check below runs later, so
		// its enabled drawable wins when both apply.
		if (activity.isAdFree() || activity.isPremiumPending())
			colorfulButton.setBackgroundResource(R.drawable.button_poke_choice___colorful);
		
		if(activity.isFlashOn()){
			flashButton.setBackgroundResource(R.drawable.button_poke_enabled___flash);
		} else {
			flashButton.setBackgroundResource(R.drawable.button_poke_choice___flash);
		}

		if(MainActivity.appSettings.isColorful()) {
			colorfulButton.setBackgroundResource(R.drawable.button_poke_enabled___colorful);
		}

		// Only modes 0–9 have a drawable; any other value leaves the layout's default background.
		int mode = activity.getEffectMode();
        if (mode == 0) {
            styleButton.setBackgroundResource(R.drawable.button_poke_choice___style0);
        } else if (mode == 1) {
            styleButton.setBackgroundResource(R.drawable.button_poke_choice___style1);
        } else if (mode == 2) {
            styleButton.setBackgroundResource(R.drawable.button_poke_choice___style2);
        } else if (mode == 3) {
            styleButton.setBackgroundResource(R.drawable.button_poke_choice___style3);
        } else if (mode == 4) {
            styleButton.setBackgroundResource(R.drawable.button_poke_choice___style4);
        } else if (mode == 5) {
            styleButton.setBackgroundResource(R.drawable.button_poke_choice___style5);
        } else if (mode == 6) {
            styleButton.setBackgroundResource(R.drawable.button_poke_choice___style6);
        } else if (mode == 7) {
            styleButton.setBackgroundResource(R.drawable.button_poke_choice___style7);
        } else if (mode == 8) {
            styleButton.setBackgroundResource(R.drawable.button_poke_choice___style8);
        } else if (mode == 9) {
            styleButton.setBackgroundResource(R.drawable.button_poke_choice___style9);
        }

		// Only battery modes 0–3 have a drawable; any other value leaves the default.
		int batteryMode = MainActivity.appSettings.getBatteryMode();
		if (batteryMode == 0){
			batteryButton.setBackgroundResource(R.drawable.button_poke_choice___battery0);
		} else if (batteryMode == 1){
			batteryButton.setBackgroundResource(R.drawable.button_poke_choice___battery1);
		} else if (batteryMode == 2){
			batteryButton.setBackgroundResource(R.drawable.button_poke_choice___battery2);
		} else if (batteryMode == 3){
			batteryButton.setBackgroundResource(R.drawable.button_poke_choice___battery3);
		}

		notiFlashSwitch = (SwitchCompat) findViewById(R.id.switch_notiflash_on) ;
		// The checked state is set before the listener is attached, so this initial setChecked
		// does not call enableNotiFlash or disableNotiFlash.
		notiFlashSwitch.setChecked(activity.getPreferences().isNotiFlashEnabled());
		notiFlashSwitch.setOnCheckedChangeListener(this);
		activity.checkPackage();
	}
	
	@Override
	public void show() {
		// The screen name is logged before the finishing-activity guard.
		if (activity != null)
			activity.logScreen("Settings Dialog");
		if(!activity.isFinishing()) {
			try {
				
				super.show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * This changes only the drawable, not the flash state, and flashButton is null until onCreate
	 * has run.
	 */
	public void setFlashButtonEnabled(){
		flashButton.setBackgroundResource(R.drawable.button_poke_enabled___flash);
	}


	@Override
    public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
        switch (compoundButton.getId()) {

            case R.id.switch_notiflash_on:
				// The preference is written on a new background thread, while enable or disable
				// runs right away on the calling thread, so the two are not ordered against each
				// other.
				new Thread(new Runnable() {
					@Override
					public void run() {
						activity.getPreferences().setNotiFlashEnabled(isChecked);
					}
				}).start();
            	if (isChecked) {
					activity.enableNotiFlash();
            	}
            	else {
            		activity.disableNotiFlash();
            	}

                break;
        }

    }

	@Override
	public void onClick(View v) {		
		switch(v.getId()){
			case R.id.btn_flash:

				// The camera permission is checked only on API 23+ with installer "google". When
				// it is missing, the permission is requested and the flash is not toggled on this
				// tap.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& MainActivity.appSettings.getInstallerName().equals("google")) {
					if (!activity.hasCameraPermission()) {
						activity.requestCameraPermission();
					} else {
						activity.toggleFlash();
					}
				} else {
					activity.toggleFlash();
				}

				// isFlashOn is read after the action, so a tap that only requested permission
				// keeps the old background.
				if(activity.isFlashOn()) {
					flashButton.setBackgroundResource(R.drawable.button_poke_enabled___flash);		
				} else {
					flashButton.setBackgroundResource(R.drawable.button_poke_choice___flash);
				}

				break;
			case R.id.btn_style:	
				// The mode is incremented, then wrapped by the number of styles. Free users have 3
				// styles (0→1→2→0) and unlocked users have 5 (0–4). A leftover mode 4 after losing
				// premium becomes 5 % 3 = 2. The toast shows mode+1, so mode 0 is announced as
				// style 1.
				int mode = activity.getEffectMode() + 1;
				activity.setEffectMode(mode);

				int styles = 3;
				if (activity.isAdFree() || activity.isPremiumPending())
					styles = 5;
				activity.setEffectMode(activity.getEffectMode() % styles);

				mode = activity.getEffectMode();
				activity.makeToast(activity.getString(R.string.screen_style) + " " + (mode+1), Toast.LENGTH_SHORT).show();
				if(mode == 0){
					styleButton.setBackgroundResource(R.drawable.button_poke_choice___style0);
				} else if(mode == 1){
					styleButton.setBackgroundResource(R.drawable.button_poke_choice___style1);
				} else if(mode == 2){
					styleButton.setBackgroundResource(R.drawable.button_poke_choice___style2);
				} else if(mode == 3){
					styleButton.setBackgroundResource(R.drawable.button_poke_choice___style3);
				} else if(mode == 4){
					styleButton.setBackgroundResource(R.drawable.button_poke_choice___style4);
				} else if(mode == 5){
					styleButton.setBackgroundResource(R.drawable.button_poke_choice___style5);
				} else if(mode == 6){
					styleButton.setBackgroundResource(R.drawable.button_poke_choice___style6);
				} else if(mode == 7){
					styleButton.setBackgroundResource(R.drawable.button_poke_choice___style7);
				} else if(mode == 8){
					styleButton.setBackgroundResource(R.drawable.button_poke_choice___style8);
				} else if(mode == 9){
					styleButton.setBackgroundResource(R.drawable.button_poke_choice___style9);
				}

				break;
			case R.id.btn_battery:
				// Cycles 0→1→2→3→0 and sets this window's brightness to 1.0, 0.8, 0.6 or 0.3 to
				// match.
				int batteryLevel = (MainActivity.appSettings.getBatteryMode()+1)%4;
				MainActivity.appSettings.setBatteryMode(batteryLevel);

				if (batteryLevel == 0){
					activity.makeToast(activity.getString(R.string.full_power), Toast.LENGTH_SHORT).show();
					batteryButton.setBackgroundResource(R.drawable.button_poke_choice___battery0);
					setScreenBrightness(1f);
				} else if (batteryLevel == 1){
					// The toast appends the new level, so for example level 2 reads as the
					// battery-saver text followed by " 2".
					activity.makeToast(activity.getString(R.string.battery_saver) + " " + MainActivity.appSettings.getBatteryMode(), Toast.LENGTH_SHORT).show();
					batteryButton.setBackgroundResource(R.drawable.button_poke_choice___battery1);
					setScreenBrightness(0.8f);
				} else if (batteryLevel == 2){
					activity.makeToast(activity.getString(R.string.battery_saver) + " " + MainActivity.appSettings.getBatteryMode(), Toast.LENGTH_SHORT).show();
					batteryButton.setBackgroundResource(R.drawable.button_poke_choice___battery2);
					setScreenBrightness(0.6f);
				} else if (batteryLevel == 3){
					activity.makeToast(activity.getString(R.string.battery_saver) + " " + MainActivity.appSettings.getBatteryMode(), Toast.LENGTH_SHORT).show();
					batteryButton.setBackgroundResource(R.drawable.button_poke_choice___battery3);
					setScreenBrightness(0.3f);
				}

				break;
			case R.id.btn_colorful:
				// This is the same premium gate as the rhythm button; it returns before the
				// colorful flag changes.
				if (!activity.isAdFree() && !activity.isPremiumPending()) {
					if (!activity.isAppPremium())
						activity.getPremiumDialog().show();
					else
						activity.showLoadingDialog();
					return;
				}

				activity.makeToast(activity.getString(R.string.multi_color), Toast.LENGTH_SHORT).show();
				// The stored flag and the drawable are flipped together, so they stay in step.
				if (!MainActivity.appSettings.isColorful()){
					colorfulButton.setBackgroundResource(R.drawable.button_poke_enabled___colorful);
					MainActivity.appSettings.setColorful(true);
				} else {
					colorfulButton.setBackgroundResource(R.drawable.button_poke_choice___colorful);
					MainActivity.appSettings.setColorful(false);
				}

				break;

			case R.id.iv_screenlight:

				// Starts WhiteActivity in a new task.
				Intent intent = new Intent(activity, WhiteActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);

				break;

			case R.id.iv_flashlight:
				
				if(activity.isAnimating()) {
				}
				// Goes through App's singleton, not through the MainActivity toggleFlash that
				// btn_flash uses.
				App.getInstance().toggleFlashlight();
				
				break;

			case R.id.layout_noti_flashlight:
				// Tapping the row toggles the switch, which fires onCheckedChanged, so the row and
				// the switch share one code path.
				notiFlashSwitch.toggle();
				break;

			// Each view bound in onCreate has its own case, so this branch runs only for a view
			// registered elsewhere.
			default:
				dismiss();
				break;
		}
	}

	/**
	 * Sets only MainActivity's window brightness as a fraction from 0 to 1; neither the system
	 * setting nor the dialog's own window is changed.
	 */
	public void setScreenBrightness(float brightness){
		WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
		layoutParams.screenBrightness = brightness;
		activity.getWindow().setAttributes(layoutParams);
	}
}
