/*
 * Exercises MusicDialog from the main screen: choosing sound rows, silencing, handing off to an
 * outside music player with a floating return ball, the microphone rhythm mode, and the premium
 * and permission gates in front of them. Tests open the dialog through the music button and read
 * MainActivity.player and its ShadowMediaPlayer state. They check what the app launched through
 * the activities and services Robolectric recorded.
 */
package com.dalnovel.colorlightsflashing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalnovel.colorlightsflashing.util.BillingDialog;
import com.dalnovel.colorlightsflashing.util.FloatingViewService;
import com.dalnovel.colorlightsflashing.util.MusicDialog;
import com.dalnovel.colorlightsshake.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MusicTest extends AppTestBase {

    /**
     * Rows 2, 5, 8, 11 and 14, every third row starting at 2, show the pro icon until premium is
     * pending.
     */
    private static final List<Integer> LOCKED_ROWS = Arrays.asList(2, 5, 8, 11, 14);

    @Before
    public void registerSounds() {
        // Gives every media source a 5000 ms duration and no preparation delay so the shadow
        // player can load the app's raw sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    private static MusicDialog openMusic(MainActivity activity) {
        activity.findViewById(R.id.btn_music).performClick();
        idle();
        return (MusicDialog) ShadowDialog.getLatestDialog();
    }

    private static View row(MusicDialog dialog, int i) {
        // Asks the adapter for a fresh row view rather than a laid-out child, so it works for any
        // position even if the list has not drawn it.
        ListView list = (ListView) dialog.findViewById(R.id.list);
        return list.getAdapter().getView(i, null, list);
    }

    private static void tapRow(MusicDialog dialog, int i) {
        ListView list = (ListView) dialog.findViewById(R.id.list);
        list.performItemClick(row(dialog, i), i, i);
        idle();
    }

    private static int icon(MusicDialog dialog, int i) {
        ImageView icon = (ImageView) row(dialog, i).findViewById(R.id.icon);
        // The resource id the row icon's drawable was loaded from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsPlayTheirSoundAndLockedRowsOfferPremium() {
        MainActivity activity = launch();
        // Picks a first sound so that a player exists to be replaced.
        tapRow(openMusic(activity), 0);
        MediaPlayer first = activity.player;

        MusicDialog dialog = openMusic(activity);
        tapRow(dialog, 3);
        assertFalse(dialog.isShowing());
        // Choosing a new row releases the old player, which reaches END, and starts a fresh
        // looping player for that row's sound.
        assertEquals(State.END, shadowOf(first).getState());
        assertEquals(R.raw.sound_3, shadowOf(activity.player).getSourceResId());
        assertEquals(State.STARTED, shadowOf(activity.player).getState());
        assertTrue(activity.player.isLooping());

        MediaPlayer playing = activity.player;
        dialog = openMusic(activity);
        // Locked row 5 leaves the current sound playing and opens BillingDialog over the music
        // dialog, which stays open.
        tapRow(dialog, 5);
        assertSame(playing, activity.player);
        assertEquals(State.STARTED, shadowOf(playing).getState());
        assertTrue(ShadowDialog.getLatestDialog() instanceof BillingDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void silentStopsTheSound() {
        MainActivity activity = launch();
        tapRow(openMusic(activity), 0);
        MediaPlayer playing = activity.player;

        openMusic(activity).silentButton.performClick();
        // Silent releases the player and sets the field to null.
        assertEquals(State.END, shadowOf(playing).getState());
        assertNull(activity.player);
    }

    @Test
    public void myMusicOpensAPlayerChooserAndAFloatingBallThatBringsTheAppBack() {
        // Overlay permission is granted up front, so My music goes straight to the chooser and the
        // floating service.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = launch();
        tapRow(openMusic(activity), 0);
        MediaPlayer playing = activity.player;

        MusicDialog dialog = openMusic(activity);
        dialog.myMusicButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(State.END, shadowOf(playing).getState());
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps an intent whose selector carries the music-app category.
        assertTrue(target.getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatingViewService.class.getName(), started.getComponent().getClassName());

        // The service is built from the exact intent the app started, then onStartCommand runs
        // with flags 0 and start id 1.
        FloatingViewService service = Robolectric.buildService(FloatingViewService.class, started)
                .create().startCommand(0, 1).get();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The ball is the last view added to the service's window manager.
        ImageView ball = (ImageView) windows.get(windows.size() - 1);
        assertEquals(R.drawable.ball, shadowOf(ball.getDrawable()).getCreatedFromResId());
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Tapping the ball brings MainActivity back, and the service stops itself.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void rhythmModeStepsOnLoudReadingsAndReplaysTheSoundWhenSwitchedOff() {
        final AtomicInteger loudReadings = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Counts as loud while the counter is above 0, decrementing it but never below 0,
                // so set(1) yields exactly one loud buffer.
                boolean loud = loudReadings.getAndUpdate(n -> Math.max(0, n - 1)) > 0;
                // Loud samples are -LOUD-1, negative and one above LOUD in magnitude. Quiet
                // samples sit exactly at LOUD and must not step the effect.
                Arrays.fill(data, offset, offset + size, (short) (loud ? -MainActivity.LOUD - 1 : MainActivity.LOUD));
                try {
                    // Slows the recording loop so it does not spin while the test sleeps and
                    // idles.
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        // Rhythm needs both the microphone permission and premium; both are given here so the
        // button switches rhythm on directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = launch();
        activity.setPendingPremium(true);
        tapRow(openMusic(activity), 0);
        activity.startButton.performClick();
        idle();

        MusicDialog dialog = openMusic(activity);
        dialog.rhythmButton.performClick();
        assertTrue(activity.isMicActive());
        assertTrue(activity.isFlashing());
        assertEquals(activity.getString(R.string.beat_rhythm), ShadowToast.getTextOfLatestToast());
        idleFor(1000);
        settle();
        // A second of quiet readings leaves the step at 0; one loud buffer must move it to 1 and
        // no further.
        assertEquals(0, activity.step);
        loudReadings.set(1);
        waitFor(() -> activity.step == 1);
        settle();
        idleFor(1000);
        assertEquals(1, activity.step);

        MediaPlayer before = activity.player;
        dialog.rhythmButton.performClick();
        assertFalse(activity.isMicActive());
        assertTrue(activity.isFlashing());
        // Switching rhythm off releases the player and replays the sound from row 0, chosen
        // earlier, while flashing goes on.
        assertEquals(State.END, shadowOf(before).getState());
        assertEquals(R.raw.sound_0, shadowOf(activity.player).getSourceResId());
        assertEquals(State.STARTED, shadowOf(activity.player).getState());

        // Once silent has cleared the choice, switching rhythm off leaves no player to replay.
        dialog.rhythmButton.performClick();
        dialog.silentButton.performClick();
        dialog.rhythmButton.performClick();
        assertFalse(activity.isMicActive());
        assertTrue(activity.isFlashing());
        assertNull(activity.player);
    }

    @Test
    public void lockedUsersSeeProRowsAndRhythmOffersPremium() {
        MainActivity activity = launch();
        MusicDialog dialog = openMusic(activity);
        for (int i = 0; i < 16; i++) {
            // With no premium pending, every row except the locked ones shows the play icon.
            assertEquals("row " + i, LOCKED_ROWS.contains(i) ? R.drawable.pro : R.drawable.play, icon(dialog, i));
        }
        // Without premium, rhythm opens BillingDialog instead of the microphone.
        dialog.rhythmButton.performClick();
        assertFalse(activity.isMicActive());
        assertTrue(ShadowDialog.getLatestDialog() instanceof BillingDialog);

        // Pending premium unlocks the pro rows in a freshly opened dialog.
        activity.setPendingPremium(true);
        dialog = openMusic(activity);
        for (int row : LOCKED_ROWS) {
            assertEquals(R.drawable.play, icon(dialog, row));
        }
        tapRow(dialog, 14);
        assertEquals(R.raw.sound_14, shadowOf(activity.player).getSourceResId());
    }

    @Test
    public void myMusicAndRhythmAskForTheirPermissionsFirst() {
        MainActivity activity = launch();
        activity.setPendingPremium(true);
        MusicDialog dialog = openMusic(activity);

        // Without overlay permission, My music keeps the dialog open, sends the user to this
        // package's overlay settings and starts no service.
        dialog.myMusicButton.performClick();
        assertTrue(dialog.isShowing());
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:" + activity.getPackageName(), ask.getDataString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Rhythm without RECORD_AUDIO requests that permission and leaves the microphone off.
        dialog.rhythmButton.performClick();
        assertFalse(activity.isMicActive());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
