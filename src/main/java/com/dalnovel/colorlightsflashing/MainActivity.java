/*
 * Runs the light show: a pager of effect pages lies over a colour area, and the page on screen
 * hands its colours, step weights and flash pattern to the setters here. Starting begins either a
 * Handler loop that paints one step per delay or a microphone thread that paints one step per loud
 * reading. Both go through showStep, which paints a gradient, drives the camera flash and advances
 * step. The speed bar sets frequency, and stopFlashing ends both loops. Remote config values,
 * premium state, sounds and the notification-flash service go through the other public methods.
 */
package com.dalnovel.colorlightsflashing;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.dalnovel.colorlightsflashing.effects.AdsFragment;
import com.dalnovel.colorlightsflashing.effects.AnimationController;
import com.dalnovel.colorlightsflashing.effects.ChilloutFragment;
import com.dalnovel.colorlightsflashing.effects.ChristmasFragment;
import com.dalnovel.colorlightsflashing.effects.CrazyFragment;
import com.dalnovel.colorlightsflashing.effects.DiscoFragment;
import com.dalnovel.colorlightsflashing.effects.FlameFragment;
import com.dalnovel.colorlightsflashing.effects.ForestFragment;
import com.dalnovel.colorlightsflashing.effects.HawaiiFragment;
import com.dalnovel.colorlightsflashing.effects.MainFragment;
import com.dalnovel.colorlightsflashing.effects.PartyFragment;
import com.dalnovel.colorlightsflashing.effects.RainbowFragment;
import com.dalnovel.colorlightsflashing.effects.RgbFragment;
import com.dalnovel.colorlightsflashing.effects.StrobeEffect;
import com.dalnovel.colorlightsflashing.effects.SunriseEffect;
import com.dalnovel.colorlightsflashing.myads.AdManager;
import com.dalnovel.colorlightsflashing.myads.RemoteConfigLoader;
import com.dalnovel.colorlightsflashing.notification.RoutineScheduler;
import com.dalnovel.colorlightsflashing.notification.SuperScheduler;
import com.dalnovel.colorlightsflashing.tool.MyService;
import com.dalnovel.colorlightsflashing.util.AppRater;
import com.dalnovel.colorlightsflashing.util.AppUtils;
import com.dalnovel.colorlightsflashing.util.BallAnimator;
import com.dalnovel.colorlightsflashing.util.BillingDialog;
import com.dalnovel.colorlightsflashing.util.FlashController;
import com.dalnovel.colorlightsflashing.util.FloatingViewService;
import com.dalnovel.colorlightsflashing.util.LikeDialog;
import com.dalnovel.colorlightsflashing.util.MusicDialog;
import com.dalnovel.colorlightsflashing.util.QuitDialog;
import com.dalnovel.colorlightsflashing.util.SettingsDialog;
import com.dalnovel.colorlightsflashing.util.ShakeDetector;
import com.dalnovel.colorlightsflashing.util.WelcomeDialog;
import com.dalnovel.colorlightsshake.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.io.File;

/**
 * The main screen: a pager of effect pages over the colour area, and the colour cycle that the
 * active page configures. Each step paints one colour with the current screen style and lights
 * the camera flash where the page's blink pattern says so.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, ShakeDetector.ShakeListener, BillingProcessor.IBillingHandler {

    /**
     * The measured display and the pending-premium state, under the names the pages, the
     * services and the animators use.
     */
    public static ScreenInfo screen, screenInfo, appState;
    /**
     * The preferences-backed settings, under both names the code uses.
     */
    public static AppSettings settings, appSettings;

    static final String PREMIUM_SKU = "premium";
    /**
     * The four remote-config keys fetched in onCreate and matched in dispatchPreference.
     */
    static final String ROUTINE_KEY = "notifications";
    static final String SUPER_KEY = "super_notification";
    static final String FORCE_APP_KEY = "force_app";
    static final String SUPER_FORCE_APP_KEY = "super_force_app";
    /**
     * Must match the positions EffectPagerAdapter handles: 0 to 11 are effect pages and 12 is the
     * ads page.
     */
    static final int PAGE_COUNT = 13;
    static final int CAMERA_REQUEST = 1, AUDIO_REQUEST = 2;
    /**
     * A microphone reading whose peak passes this advances one colour step.
     */
    static final int LOUD = 8000;
    /**
     * Screen brightness per battery mode, indexed in onCreate by AppSettings.getBatteryMode.
     */
    static final float[] BATTERY_BRIGHTNESS = {1f, 0.8f, 0.6f, 0.3f};
    /**
     * playSound indexes this with the chosen sound, so valid indices are 0 to 15.
     */
    static final int[] SOUNDS = {R.raw.sound_0, R.raw.sound_1, R.raw.sound_2, R.raw.sound_3,
            R.raw.sound_4, R.raw.sound_5, R.raw.sound_6, R.raw.sound_7, R.raw.sound_8,
            R.raw.sound_9, R.raw.sound_10, R.raw.sound_11, R.raw.sound_12, R.raw.sound_13,
            R.raw.sound_14, R.raw.sound_15};

    RelativeLayout mainLayout;
    ViewPager pager;
    View colorArea, controlBar;
    Button startButton;
    ImageButton rateButton;
    SeekBar speedBar;

    // The cycle the active page configures: step i shows colors[i] for intervals[i] × frequency ms
    int sampleCount = 1;
    /**
     * These defaults give one black step of weight 1 until a page sets its own; all three arrays
     * need at least sampleCount entries.
     */
    int[] colors = {Color.BLACK};
    double[] intervals = {1};
    int[] flashes = {0};
    /**
     * 142 puts the speed bar at progress 88 when syncSeekBar runs.
     */
    double frequency = 142;
    /**
     * Index of the next step to show; showStep sets it one past the step it painted without
     * wrapping, and readers take it modulo sampleCount.
     */
    int step = 0;
    boolean flashing = false, flashOn = false, micActive = false, animating = false;
    /**
     * Set by the microphone thread and cleared on the UI thread, hence volatile; while it is true
     * further loud readings are ignored, so at most one step is queued at a time.
     */
    volatile boolean micStepPending = false;
    /**
     * syncingSeekBar keeps onProgressChanged from changing the speed while syncSeekBar moves the
     * bar; showingAd picks what the rate button does.
     */
    boolean syncingSeekBar = false, showingAd = false;
    /**
     * Runs 0 to 3, advanced by taps on the colour area in stepDisplayMode.
     */
    int displayMode = 0;

    final Handler handler = new Handler();
    FlashController flashController;
    BallAnimator ballAnimator;
    MediaPlayer player;
    int lastSound = -1;
    /**
     * The microphone loop runs while this field holds its own thread; setting it to null or to a
     * newer thread makes the old loop stop after its current read.
     */
    volatile Thread micThread;

    BillingProcessor billingProcessor;
    boolean adFree;
    RewardedVideoAd rewardedVideoAd;
    RemoteConfigLoader myAdsManager;
    AdManager adManager;
    RoutineScheduler routineScheduler;
    String forceAppPkg = "", superForcePkg = "";
    SensorManager sensorManager;
    ShakeDetector shakeDetector;

    /**
     * Timer loop: paints the current step, then re-posts itself after that step's delay, so each
     * colour stays for its own weight × frequency. Example: weights {1, 2} at 142 give 142 ms,
     * then 284 ms.
     */
    final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            // step grows by one per run, so the modulo wraps back to 0 after the last step, which
            // also relaunches the ball burst.
            int i = step % sampleCount;
            showStep(i, areaSize());
            handler.postDelayed(this, stepDelay(i));
        }
    };

    /**
     * Builds pages by position; any position from 12 up falls to the ads page, and getCount limits
     * the pager to 13 pages.
     */
    static class EffectPagerAdapter extends FragmentPagerAdapter {

        EffectPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: return new DiscoFragment();
                case 1: return new PartyFragment();
                case 2: return new CrazyFragment();
                case 3: return new ChristmasFragment();
                case 4: return new RainbowFragment();
                case 5: return new RgbFragment();
                case 6: return new StrobeEffect();
                case 7: return new SunriseEffect();
                case 8: return new ForestFragment();
                case 9: return new FlameFragment();
                case 10: return new ChilloutFragment();
                case 11: return new HawaiiFragment();
                default: return new AdsFragment();
            }
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the static screen and settings fields first, because pages and animators created
        // below read them.
        screen = screenInfo = appState = new ScreenInfo(this);
        settings = appSettings = new AppSettings(this);
        setContentView(R.layout.activity_main);

        // Shared with App, which creates it in its own onCreate before any activity starts.
        flashController = App.getInstance().flashController;
        ballAnimator = new BallAnimator(this);
        billingProcessor = new BillingProcessor(this, this);
        // Captured once; a later purchase shows in isAppPremium but not here until the app
        // restarts.
        adFree = billingProcessor.isPurchased(PREMIUM_SKU);
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.loadAd(getString(R.string.rewarded_ad_unit_id), new AdRequest.Builder().build());
        // The stored battery mode indexes BATTERY_BRIGHTNESS, so it has to be 0 to 3.
        setScreenBrightness(BATTERY_BRIGHTNESS[settings.getBatteryMode()]);

        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        colorArea = findViewById(R.id.color_area);
        colorArea.setOnClickListener(this);
        controlBar = findViewById(R.id.control_bar);
        startButton = (Button) findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);
        findViewById(R.id.btn_music).setOnClickListener(this);
        rateButton = (ImageButton) findViewById(R.id.btn_rate);
        rateButton.setOnClickListener(this);
        speedBar = (SeekBar) findViewById(R.id.seekbar_speed);
        speedBar.setOnSeekBarChangeListener(this);

        // The pager covers the colour area, so a tap on the pager counts as a tap on the area.
        final GestureDetector tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return colorArea.performClick();
            }
        });
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapDetector.onTouchEvent(event);
                // Returning false lets the pager still handle the event, so swipes keep working
                // while taps also reach the colour area.
                return false;
            }
        });
        pager.setAdapter(new EffectPagerAdapter(getSupportFragmentManager()));

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        shakeDetector = new ShakeDetector();
        shakeDetector.setListener(this);

        myAdsManager = new RemoteConfigLoader(this);
        adManager = new AdManager(this);
        adManager.loadAds();
        routineScheduler = new RoutineScheduler(this, ROUTINE_KEY);
        // dispatchPreference below is where the values for these four keys are handled.
        for (String key : new String[]{ROUTINE_KEY, SUPER_KEY, FORCE_APP_KEY, SUPER_FORCE_APP_KEY}) {
            myAdsManager.fetchConfig(key, false);
        }

        // Restarts the notification-flash service when the user left it enabled.
        if (settings.isNotiFlashEnabled()) {
            enableNotiFlash();
        }
        AppRater appRater = new AppRater();
        appRater.init();
        appRater.onAppLaunched();
        // The flag is cleared before the dialog shows, so the welcome appears once; the rate
        // prompt is only considered on later starts.
        if (settings.isFirstStart()) {
            settings.setFirstStart(false);
            new WelcomeDialog(this).show();
        } else if (appRater.shouldShowRateDialog()) {
            new LikeDialog(this).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Devices without an accelerometer get no shake control; onPause unregisters, so shakes
        // count only while the screen is in front.
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        sensorManager.unregisterListener(shakeDetector);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the loops and the flash and releases the player before the activity goes.
        stopFlashing();
        stopSounds();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        new QuitDialog(this).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                setRunning(!flashing);
                break;
            case R.id.btn_settings:
                new SettingsDialog(this).show();
                break;
            case R.id.btn_music:
                new MusicDialog(this, getResources().getStringArray(R.array.sounds)).show();
                break;
            case R.id.btn_rate:
                // While the button carries an ad icon (see setupRateButton), a tap opens that ad
                // instead of the rate prompt.
                if (showingAd) {
                    adManager.showNextAd();
                } else {
                    new LikeDialog(this).show();
                }
                break;
            case R.id.color_area:
                stepDisplayMode();
                break;
        }
    }

    @Override
    public void onShake() {
        // The start button is hidden on locked pages (onLockedFragment), so shaking cannot start
        // the show there.
        if (startButton.getVisibility() == View.VISIBLE) {
            setRunning(!flashing);
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        makeToast(getString(R.string.purchase_failed), Toast.LENGTH_LONG).show();
    }

    // The colour cycle

    public void setSampleCount(int sampleCount) {
        // These setters keep the page's arrays by reference, and the show reads them on every
        // step.
        this.sampleCount = sampleCount;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setIntervals(double[] intervals) {
        this.intervals = intervals;
    }

    public void setFlashes(int[] flashes) {
        this.flashes = flashes;
    }

    public double getFrequency() {
        return frequency;
    }

    /**
     * A running timer cycle takes the new speed at once.
     */
    public void setFrequency(double frequency) {
        this.frequency = frequency;
        // (step + sampleCount - 1) % sampleCount is the step just painted, and its delay under the
        // new speed is counted again from now. Example: sampleCount 4 and step 2 give index 1. In
        // microphone mode there is no timer to reschedule.
        if (flashing && !micActive) {
            handler.removeCallbacks(cycle);
            handler.postDelayed(cycle, stepDelay((step + sampleCount - 1) % sampleCount));
        }
    }

    long stepDelay(int i) {
        // Rounded to whole milliseconds: weight 1.5 at frequency 142 gives 213.
        return Math.round(intervals[i] * frequency);
    }

    int areaSize() {
        // Before layout both sides are 0, so the smaller side of the full display is used instead.
        int size = Math.max(colorArea.getWidth(), colorArea.getHeight());
        return size > 0 ? size : screen.getScreenSize();
    }

    /**
     * Paints step i and lights the flash where its blink pattern is 1. A new round of the cycle
     * launches a ball burst in the page's colours.
     */
    void showStep(int i, int size) {
        // On the last step the next colour wraps to colors[0], so each gradient blends toward the
        // colour that follows.
        int next = colors[(i + 1) % sampleCount];
        // Modes outside 1 to 9, including the default 0, fall to the vertical gradient.
        switch (getEffectMode()) {
            case 1: AppUtils.setDiagonalRadialGradient(colorArea, size, colors[i], next); break;
            case 2: AppUtils.setAlternatingGradient(colorArea, size, colors[i], next); break;
            case 3: AppUtils.setWaveGradient(colorArea, size, colors[i], next); break;
            case 4: AppUtils.setRadialPulseGradient(colorArea, size, colors[i], next); break;
            case 5: AppUtils.setVerticalAlternating(colorArea, size, colors[i], next); break;
            case 6: AppUtils.setSweepAlternating(colorArea, size, colors[i], next); break;
            case 7: AppUtils.setDiagonalTriple(colorArea, size, colors[i], next); break;
            case 8: AppUtils.setRadialFiveStripe(colorArea, size, colors[i], next); break;
            case 9: AppUtils.setRadialAlternating(colorArea, size, colors[i], next); break;
            default: AppUtils.setVerticalGradient(colorArea, size, colors[i], next); break;
        }
        // The blink pattern is applied only while the flash option is on; otherwise the light is
        // left as it is.
        if (flashOn) {
            if (flashes[i] == 1) {
                flashController.turnOn();
            } else {
                flashController.turnOff();
            }
        }
        if (i == 0) {
            animating = true;
            ballAnimator.launchBall(this, mainLayout, colors);
        }
        // Not wrapped; callers take step modulo sampleCount.
        step = i + 1;
    }

    public boolean isFlashing() {
        return flashing;
    }

    public boolean isRunning() {
        return flashing;
    }

    public void setRunning(boolean running) {
        if (running) {
            startFlashing();
        } else {
            stopFlashing();
        }
    }

    public void startFlashing() {
        // A repeated start does nothing, so the cycle is never posted twice.
        if (flashing) {
            return;
        }
        flashing = true;
        // Restarting from 0 shows the first colour and launches a ball burst at once.
        step = 0;
        startButton.setText(R.string.stop);
        MainFragment page = currentPage();
        if (page != null) {
            page.startAnimation();
        }
        // Only one of the two drivers starts: the microphone in rhythm mode, the timer otherwise.
        if (micActive) {
            startMic();
        } else {
            handler.post(cycle);
        }
    }

    public void stopFlashing() {
        flashing = false;
        animating = false;
        // Ends the microphone loop after its current read; a step it already queued is dropped by
        // the flashing check in that runnable.
        micThread = null;
        handler.removeCallbacks(cycle);
        startButton.setText(R.string.start);
        MainFragment page = currentPage();
        if (page != null) {
            page.stopAnimation();
        }
        // The flash is switched off only when this activity has it under its control (flashOn).
        if (flashOn) {
            flashController.turnOff();
        }
        // Leaves the area black rather than on the last colour.
        colorArea.setBackgroundColor(Color.BLACK);
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * In rhythm mode the steps follow the microphone: each loud reading advances one step, and
     * the colour's size follows the loudness.
     */
    void startMic() {
        // 8000 Hz mono 16-bit; the floor of 2048 bytes also covers a negative error code from
        // getMinBufferSize.
        final int bufferSize = Math.max(2048, AudioRecord.getMinBufferSize(8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        micThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                // Two bytes per 16-bit sample, so the buffer holds half as many shorts as it has
                // bytes.
                short[] buffer = new short[bufferSize / 2];
                try {
                    record.startRecording();
                    while (micThread == Thread.currentThread()) {
                        // A failed read returns a negative count, which leaves peak at 0 and so
                        // advances nothing.
                        int read = record.read(buffer, 0, buffer.length);
                        int peak = 0;
                        for (int k = 0; k < read; k++) {
                            peak = Math.max(peak, Math.abs(buffer[k]));
                        }
                        // Example: area 1080 and peak 16384 give size 1080 × 16384 / 32767 = 540,
                        // so louder sound paints a larger gradient.
                        if (peak > LOUD && !micStepPending) {
                            micStepPending = true;
                            final int size = areaSize() * peak / Short.MAX_VALUE;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread, since the show may have
                                    // stopped or left rhythm mode after the reading.
                                    if (flashing && micActive) {
                                        showStep(step % sampleCount, size);
                                    }
                                    // Cleared even when nothing was painted, so the next loud
                                    // reading can queue a step.
                                    micStepPending = false;
                                }
                            });
                        }
                    }
                    record.stop();
                } catch (Exception e) {
                    Log.e("MainActivity", "Microphone error: " + e);
                }
                // Runs after a normal stop and after an exception alike, so the recorder is always
                // released.
                record.release();
            }
        });
        micThread.start();
    }

    public boolean isMicActive() {
        return micActive;
    }

    public void setMicActive(boolean micActive) {
        // Starts or stops no driver itself; the new mode takes effect on the next startFlashing.
        this.micActive = micActive;
    }

    // Speed bar: right is faster. Progress 0..100 gives 1020..20 ms per unit of weight.

    static double frequencyFor(int progress) {
        // Progress 0 gives 1020 ms, 50 gives 520 and 100 gives 20.
        return 20 + (100 - progress) * 10;
    }

    public void syncSeekBar() {
        // setProgress calls onProgressChanged at once; the flag keeps that call from replacing
        // frequency with the bar's rounded value.
        syncingSeekBar = true;
        // Inverse of frequencyFor, rounded: frequency 142 gives progress 88, which would map back
        // to 140.
        speedBar.setProgress((int) Math.round(100 - (frequency - 20) / 10));
        syncingSeekBar = false;
    }

    public void setSeekProgress(int progress) {
        speedBar.setProgress(progress);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!syncingSeekBar) {
            setFrequency(frequencyFor(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // Pages and display

    MainFragment currentPage() {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; the result
        // is null when the page on screen has not been created.
        return (MainFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * Modes 1 to 3 hide the control bar; mode 3 also hides the pages' images.
     */
    void stepDisplayMode() {
        int previous = displayMode;
        // Order is 0, 1, 2, 3, then back to 0.
        displayMode = (displayMode + 1) % 4;
        controlBar.setVisibility(displayMode == 0 ? View.VISIBLE : View.INVISIBLE);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AnimationController) {
                // Images hide on entering mode 3 and come back only on leaving it, so modes 1 and
                // 2 leave them as they are.
                if (displayMode == 3) {
                    ((AnimationController) fragment).hideImage();
                } else if (previous == 3) {
                    ((AnimationController) fragment).showImage();
                }
            }
        }
    }

    public void onLockedFragment() {
        // A locked page stops the show and hides start, so neither a tap nor a shake can run it.
        stopFlashing();
        startButton.setVisibility(View.INVISIBLE);
    }

    public void onUnlockedFragment() {
        startButton.setVisibility(View.VISIBLE);
    }

    public Toast makeToast(String text, int duration) {
        return Toast.makeText(this, text, duration);
    }

    public void logScreen(String name) {
        Log.i("Screen", name);
    }

    // Settings

    public AppSettings getPreferences() {
        return settings;
    }

    public int getEffectMode() {
        return settings.getEffectMode();
    }

    public void setEffectMode(int mode) {
        settings.setEffectMode(mode);
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    public void toggleFlash() {
        // flashOn flips before the controller call; showStep and stopFlashing read it to decide
        // whether to drive the flash.
        flashOn = !flashOn;
        if (flashOn) {
            flashController.start(this);
        } else {
            flashController.stop();
        }
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
    }

    public boolean hasAudioPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestAudioPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, AUDIO_REQUEST);
    }

    public void setScreenBrightness(float brightness) {
        AppUtils.setScreenBrightness(brightness, this);
    }

    public void enableNotiFlash() {
        startService(new Intent(this, MyService.class));
    }

    public void disableNotiFlash() {
        stopService(new Intent(this, MyService.class));
    }

    // Sounds

    public void playSound(int i) {
        // MediaPlayer.create returns null when the sound cannot be prepared, and then nothing
        // plays.
        player = MediaPlayer.create(this, SOUNDS[i]);
        lastSound = i;
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
    }

    public void stopSounds() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void resumeSounds() {
        if (player != null) {
            // Restarts the last sound from its beginning, and only when a player is still held.
            stopSounds();
            playSound(lastSound);
        }
    }

    /**
     * Opens the user's music player, with the floating ball to come back.
     */
    public void pickMusicPlayer() {
        Intent player = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);
        try {
            startActivity(Intent.createChooser(player, getString(R.string.choose_player)));
        } catch (Exception e) {
            Log.e("MainActivity", "No music player: " + e);
        }
        // Started whether or not a music player opened.
        startService(new Intent(this, FloatingViewService.class));
    }

    // Premium

    public BillingProcessor getBillingProcessor() {
        return billingProcessor;
    }

    public String getPremiumSku() {
        return PREMIUM_SKU;
    }

    /**
     * Premium was owned when the app started.
     */
    public boolean isAdFree() {
        return adFree;
    }

    /**
     * Premium is owned now.
     */
    public boolean isAppPremium() {
        return billingProcessor.isPurchased(PREMIUM_SKU);
    }

    public boolean isPremiumPending() {
        return appState.isPremiumPending();
    }

    /**
     * Pending premium unlocks the page on screen at once.
     */
    public void setPendingPremium(boolean pending) {
        // Kept in the shared ScreenInfo, in memory only, so it is lost when the process ends.
        appState.setPremiumPending(pending);
        MainFragment page = currentPage();
        if (pending && page != null) {
            page.setUpgradeHidden(true);
            onUnlockedFragment();
        }
    }

    public void setLastTime(long time) {
        settings.setLastTime(time);
    }

    public boolean shouldShowAd() {
        // Uses the start-time value, so a purchase made now still shows ads until a restart.
        return !adFree;
    }

    public BillingDialog getPremiumDialog() {
        return new BillingDialog(this);
    }

    public void showRewardedAd() {
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        } else {
            makeToast(getString(R.string.no_video), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Premium bought since the start takes effect after a restart.
     */
    public void showLoadingDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        AppUtils.restartApp(this);
    }

    public String getForceAppPkg() {
        return forceAppPkg;
    }

    public String getSuperForcePkg() {
        return superForcePkg;
    }

    public void forceOpenApp() {
        // The configured name is appended to the package prefix; it stays empty until remote
        // config sets it.
        AppUtils.openPlayStore(this, "com.dalnovel." + forceAppPkg);
    }

    public void forceOpenSuperApp() {
        AppUtils.openPlayStore(this, "com.dalnovel." + superForcePkg);
    }

    /**
     * Installing the forced app earns pending premium.
     */
    public void checkPackage() {
        // An empty name means no forced app was configured, so nothing unlocks.
        if (!forceAppPkg.equals("") && AppUtils.isPackageInstalled(this, "com.dalnovel." + forceAppPkg)) {
            setPendingPremium(true);
        }
    }

    // Remote config

    public RemoteConfigLoader getMyAdsManager() {
        return myAdsManager;
    }

    public void dispatchPreference(String key, String value) {
        if (key.equals(ROUTINE_KEY)) {
            // Cancelling clears every stored alarm, the super notification's too.
            routineScheduler.cancelAll();
            routineScheduler.schedule(value);
            // Schedules the super notification again from its last stored value, since cancelAll
            // removed it.
            new SuperScheduler(this).schedule(SuperScheduler.getLastNotification(this));
        } else if (key.equals(SUPER_KEY)) {
            new SuperScheduler(this).schedule(value);
        } else if (key.equals(FORCE_APP_KEY)) {
            forceAppPkg = value;
        } else if (key.equals(SUPER_FORCE_APP_KEY)) {
            superForcePkg = value;
        } else {
            // Keys other than the four above go to the ad manager.
            adManager.onConfigValue(key, value);
        }
    }

    public void storeAdFile(String key, Integer value, File file) {
        adManager.onImageReady(key, file, value);
    }

    /**
     * The rate button shows the next ad's icon; a tap then opens that ad.
     */
    public void setupRateButton(int iconResId) {
        rateButton.setImageResource(iconResId);
        showingAd = true;
    }

    public void updateRateButton() {
        rateButton.setImageResource(R.drawable.rate);
        showingAd = false;
    }
}
