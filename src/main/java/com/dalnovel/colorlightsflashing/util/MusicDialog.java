/*
 * Presents a list of sound titles with play icons, plus buttons to pick an external music player,
 * to silence, and to toggle microphone rhythm mode. Unless the activity is ad-free or has premium
 * pending, five fixed rows get a pro icon. Tapping a pro row opens the premium dialog, or a
 * loading dialog when the app already counts as premium, instead of playing. The click handler
 * tests the icons array rather than lockedIndices, so that array alone decides which rows are
 * locked. The rhythm button toggles mic mode by pausing the running state and restoring it, and
 * its background mirrors isMicActive.
 */
package com.dalnovel.colorlightsflashing.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

import java.util.Arrays;

public class MusicDialog extends Dialog{
	
	MainActivity activity;
	String[] titles;
	public Button myMusicButton;
	public Button silentButton;
	public Button rhythmButton;
	
	/**
	 * These are list positions locked for non-premium users. Each must be below titles.length+1,
	 * or onCreate throws; because 14 is listed, titles needs at least 14 entries.
	 */
	int[] lockedIndices = {2,5,11,14,8};

	/**
	 * Request code passed to startActivityForResult for the overlay settings screen, so the
	 * activity's result handler can recognise that return.
	 */
	public static int overlayRequestCode = 5469;
	
	public MusicDialog(MainActivity activity, String[] titles) {
		super(activity);
		this.activity = activity;
		this.titles = titles;
	}

	/**
	 * On API 23+ without overlay permission, opens the system overlay settings page for this
	 * package; on older versions, or once the permission is granted, it does nothing. Launch
	 * failures are ignored.
	 */
	public static void requestOverlayPermission(Activity activity){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity))
		{
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
			try {
				activity.startActivityForResult(intent, overlayRequestCode);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Uses the same test as requestOverlayPermission, so it is true only on API 23+ while drawing
	 * over other apps is not allowed.
	 */
	public static boolean needsOverlayPermission(Activity activity){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity);
	}

	/**
	 * Reuses the rhythm listener by simulating a tap; the null check makes this a no-op before
	 * onCreate has bound the button.
	 */
	public void clickRhythm() {
		if (rhythmButton != null)
			rhythmButton.performClick();
	}

	/**
	 * Pairs each title with the icon at the same position, so icons must be at least as long as
	 * titles.
	 */
	public class MusicAdapter extends ArrayAdapter<String> {

		private final Activity activity;
		private final String[] titles;
		private final Integer[] icons;


		public MusicAdapter(Activity activity, String[] titles, Integer[] icons) {
			super(activity, R.layout.list_item, titles);
			this.activity = activity;
			this.titles = titles;
			this.icons = icons;
		}


		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater inflater = activity.getLayoutInflater();
			// The recycled view argument is not reused; a new row is inflated for every position.
			View rowView = inflater.inflate(R.layout.list_item, null, true);

			TextView txtTitle = (TextView) rowView.findViewById(R.id.item);
			ImageView imageView = (ImageView) rowView.findViewById(android.support.design.R.id.icon);

			txtTitle.setText(titles[position]);
			imageView.setImageResource(icons[position]);

			return rowView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_music);

		// Every slot starts as the play drawable. The adapter only reads the first titles.length
		// slots, since its count comes from titles.
		final Integer[] icons = new Integer[titles.length+1];
		Arrays.fill(icons, R.drawable.play);

		// The lock applies only when isAdFree and isPremiumPending are both false.
		if (!activity.isAdFree() && !activity.isPremiumPending())
			for (int i = 0; i < lockedIndices.length; i++){
				icons[lockedIndices[i]] = R.drawable.pro;
			}

		MusicAdapter adapter = new MusicAdapter(activity, titles, icons);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		activity.checkPackage();

		// The divider fades from transparent at both ends to the separator colour in the middle
		// and is drawn 3 px high.
		int[] colors = {0, activity.getResources().getColor(R.color.separator_music), 0};
		listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
		listView.setDividerHeight(3);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				// The lock is read from icons, which is filled once per dialog instance. A premium
				// change while this instance lives does not unlock rows until a new dialog is
				// created.
				if (icons[i] == R.drawable.pro){
					if (!activity.isAppPremium())
						activity.getPremiumDialog().show();
					else
						activity.showLoadingDialog();
				} else {
					// The current sound stops before sound i starts, and the dialog closes only on
					// this playable path.
					activity.stopSounds();
					activity.playSound(i);
					dismiss();
				}
			}
		});

		myMusicButton = (Button) findViewById(R.id.btn_mymusic);
		myMusicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without overlay permission, the user gets a toast and the settings page, and the
				// player opens only on a later tap once permission is granted.
				if (needsOverlayPermission(activity)) {
					activity.makeToast("Please, allow display over other apps to enable this feature", Toast.LENGTH_LONG).show();
					requestOverlayPermission(activity);
				} else {
					activity.stopSounds();
					activity.pickMusicPlayer();
					dismiss();
				}
			}
		});

		silentButton = (Button) findViewById(R.id.btn_silent);
		silentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.stopSounds();
			}
		});

		rhythmButton = (Button) findViewById(R.id.btn_rhythm);
		// The initial background is set only for unlocked users; locked users keep the layout's
		// default.
		if (activity.isAdFree() || activity.isPremiumPending()) {
			if (activity.isMicActive()) {
				rhythmButton.setBackgroundResource(R.drawable.button_poke_enabled___rhythm);
			} else {
				rhythmButton.setBackgroundResource(R.drawable.button_poke_choice___rhythm);
			}
		}

		rhythmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// This is the same premium gate as the locked list rows, and it returns before any
				// mic state is touched.
				if (!activity.isAdFree() && !activity.isPremiumPending()) {
					if (!activity.isAppPremium())
						activity.getPremiumDialog().show();
					else
						activity.showLoadingDialog();
					return;
				}

				// The audio permission is checked only on API 23+ when the installer name equals
				// "google"; otherwise the toggle runs directly. When the permission is requested,
				// the mic state stays unchanged on this tap.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& MainActivity.appSettings.getInstallerName().equals("google")) {
					if (!activity.hasAudioPermission()) {
						activity.requestAudioPermission();
					} else {
						if (activity.isMicActive()) {
							// Disable microphone
							boolean isRunning = activity.isRunning();
							// Running is turned off before mic mode is switched off. If it had
							// been running, resumeSounds is called and running is restored, so
							// playback goes back to sounds.
							activity.setRunning(false);
							activity.setMicActive(false);
							if (isRunning) {
								activity.resumeSounds();
								activity.setRunning(true);
							}
						} else {
							// Enable microphone
							boolean isRunning = activity.isRunning();
							// The enable path also pauses running, switches mic mode on, shows a
							// toast, and restores running if it was on; it makes no resumeSounds
							// call.
							activity.setRunning(false);
							activity.setMicActive(true);
							activity.makeToast(activity.getString(R.string.beat_rhythm), Toast.LENGTH_SHORT).show();
							if (isRunning)
								activity.setRunning(true);
						}
					}
				} else {
					// Runs the same toggle as the branch above, without the permission check.
					if (activity.isMicActive()) {
						// Disable microphone
						boolean isRunning = activity.isRunning();
						activity.setRunning(false);
						activity.setMicActive(false);
						if (isRunning) {
							activity.resumeSounds();
							activity.setRunning(true);
						}
					} else {
						// Enable microphone
						boolean isRunning = activity.isRunning();
						activity.setRunning(false);
						activity.setMicActive(true);
						activity.makeToast(activity.getString(R.string.beat_rhythm), Toast.LENGTH_SHORT).show();
						if (isRunning)
							activity.setRunning(true);
					}
				}

				// The background is repainted from the resulting state, so it stays correct even
				// when a permission request left mic mode unchanged.
				if (activity.isMicActive()) {
					rhythmButton.setBackgroundResource(R.drawable.button_poke_enabled___rhythm);
				} else {
					rhythmButton.setBackgroundResource(R.drawable.button_poke_choice___rhythm);
				}
			}
		});
	}

	@Override
	public void show() {
		// The screen name is logged before the same finishing-activity guard the other dialogs
		// use.
		if(activity != null)
			activity.logScreen("MusicDialog");
		if(!activity.isFinishing()){
			try {
				super.show();
			} catch(Exception e) {}
		}
	}
}
