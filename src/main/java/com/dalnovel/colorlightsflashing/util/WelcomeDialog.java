/*
 * Dialog tied to MainActivity with two seek bars and two buttons. The speed bar forwards its
 * position to MainActivity.setSeekProgress, the brightness bar sets the window brightness and a
 * label, and either button closes the dialog. The views and listeners are wired in onCreate, so
 * they exist only once the dialog has been shown.
 */
package com.dalnovel.colorlightsflashing.util;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

/**
 * Welcome dialog with speed and brightness settings and a link to the privacy policy.
 */
public class WelcomeDialog extends Dialog implements
        View.OnClickListener{

    public Button yesButton;
    TextView policyLink;
    TextView brightnessLabel;
    SeekBar brightnessBar;
    SeekBar speedBar;
    MainActivity mainActivity;

    /**
     * The activity is kept so the dialog can reach its methods, its strings and its finishing
     * state; it also serves as the dialog's context.
     */
    public WelcomeDialog(MainActivity context) {
        super(context);
        this.mainActivity = context;
    }

    @Override
    public void onClick(View v) {
        // Any click dismisses the dialog. The policy button first tries to open its page in a
        // browser and ignores a failure; the yes button only dismisses.
        switch (v.getId()){
            case R.id.btn_policy:
                Intent policyIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://apps-policy.example/policy"));
                try{
                    mainActivity.startActivity(policyIntent);
                } catch(Exception e){

                }
                break;
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wellcome);
        yesButton = (Button) findViewById(R.id.btn_yes);
        policyLink = (TextView) findViewById(R.id.btn_policy);
        policyLink.setPaintFlags(policyLink.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
        policyLink.setOnClickListener(this);
        yesButton.setOnClickListener(this);

        brightnessLabel = (TextView) findViewById(R.id.tvBrightness);
        final String brightnessPrefix = mainActivity.getString(R.string.brightness);

        speedBar = (SeekBar) findViewById(R.id.seekBarSpeed);
        // Every progress change is forwarded as is, whether it came from the user or was set in
        // code, since fromUser is not checked.
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress,
                                          boolean fromUser) {
                mainActivity.setSeekProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {

            }
        });

        brightnessBar = (SeekBar) findViewById(R.id.seekBarBrightness);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress,
                                          boolean fromUser) {
                // Maps the four positions to window brightness 0.3, 0.6, 0.8 and 1.0 and updates
                // the label to match; any other progress leaves both unchanged. The label text is
                // set only here, so it shows its layout text until the bar first changes.
                if(progress == 3) {
                    mainActivity.setScreenBrightness(1.0f);
                    brightnessLabel.setText(brightnessPrefix + ": " + mainActivity.getString(R.string.full_power));
                } else if(progress == 2) {
                    mainActivity.setScreenBrightness(0.8f);
                    brightnessLabel.setText(brightnessPrefix + ": " + mainActivity.getString(R.string.battery_saver) + " 1");
                } else if(progress == 1) {
                    mainActivity.setScreenBrightness(0.6f);
                    brightnessLabel.setText(brightnessPrefix + ": " + mainActivity.getString(R.string.battery_saver) + " 2");
                } else if(progress == 0) {
                    mainActivity.setScreenBrightness(0.3f);
                    brightnessLabel.setText(brightnessPrefix + ": " + mainActivity.getString(R.string.battery_saver) + " 3");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {

            }
        });
    }

    @Override
    public void show() {
        // The dialog is not shown for a finishing activity. Any exception from showing is dropped,
        // so a failed show leaves the dialog hidden without an error.
        if (!mainActivity.isFinishing()) {
            try {
                super.show();
            } catch (Exception ex) {
            }
        }
    }

}
