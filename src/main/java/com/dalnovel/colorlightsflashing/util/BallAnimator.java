/*
 * Creates small image views on a RelativeLayout and animates them to points given as percentages
 * of the screen. Screen and visible sizes are read once from MainActivity.appState when an
 * instance is built. launchBall runs on its own thread: it adds a transparent view, moves it at
 * once to a random point, waits, then hands that view to com.b.a.d on the UI thread. createBall
 * and moveBall post their view work to the UI thread, and moveBall blocks its caller for the
 * length of the animation.
 */
package com.dalnovel.colorlightsflashing.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

import java.util.Random;

public class BallAnimator {
    int screenWidth = MainActivity.appState.getWidth();
    int screenHeight = MainActivity.appState.getHeight();
    int visibleWidth = MainActivity.appState.getVisibleWidth();
    int visibleHeight = MainActivity.appState.getVisibleHeight();
    int range = 100;
    int offset = 30;
    int maxIndex = range - 1;
    boolean active = false;
    Activity activity;
    /**
     * Static, yet each constructor assigns a new Random, so the generator from the latest instance
     * is shared by all instances.
     */
    static Random random;

    public BallAnimator(Activity activity) {
        this.activity = activity;
        this.random = new Random();
    }

    /**
     * The view is added later on the UI thread, so the returned view may not be attached yet when
     * this method returns.
     */
    public View createBall(final RelativeLayout layout, int resourceId, double screenPortion) {
        final ImageView ball = new ImageView(activity);
        ball.setImageResource(resourceId);
        // Width and height are visibleHeight * portion / 100 after truncation. For example, 1000 px
        // and 3.0 give 30 px square.
        ball.setLayoutParams(new RelativeLayout.LayoutParams((int) (visibleHeight * screenPortion / 100), (int) (visibleHeight * screenPortion / 100)));

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layout != null) {
                    if (ball != null) {
                        layout.addView(ball);
                    }
                }
            }
        });

        return ball;
    }

    public void launchBall(final Activity host, final RelativeLayout layout, final int[] colors) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Values run from 0 to 99 and are used as percentages by moveBall.
                    int targetX = random.nextInt(100);
                    int targetY = random.nextInt(100);

                    final ImageView view = (ImageView) createBall(layout, R.drawable.transparent, 3.0d);// transparent anchor view for the particle burst
                    // A duration of 0 gives jitteredDuration 0, so the view jumps to the target
                    // without visible travel and moveBall does not sleep.
                    moveBall(view, 3.0d, targetX, targetY, 0);

                    try {
                        // Gives the posted addView and move time to run before the view is used on
                        // the UI thread below.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Picks one entry of colors through AppUtils.randomInt as the color
                            // argument.
                            com.b.a.d particles = new com.b.a.d(host, 100, colors[AppUtils.randomInt(0, colors.length - 1)], 800);
                            particles.b(0.4f, 1.5f);
                            particles.a(0.1f, 0.25f);
                            particles.a(0.0001f, 90);
                            particles.c(90f, 180f);
                            particles.a(200, new AccelerateInterpolator());
                            particles.a(view, 100);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // x and y are percentages of the screen size
    public void moveBall(final View ball, double screenPortion, final int x, final int y, final int duration) {
        try {
            // Adds -1, 0 or +1 hundredths of duration using integer division, so 500 gives 495,
            // 500 or 505, and any duration under 100 gets no jitter.
            final int jitteredDuration = duration + (duration / 100) * (random.nextInt(3) - 1) ;
            // Same size formula as createBall, used here to center the view on the target point.
            final int width = (int) (visibleHeight * screenPortion / 100);
            final int height = (int) (visibleHeight * screenPortion / 100);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            // Position uses the full screen size while the ball's size uses
                            // visible height. With screenWidth 1080, x 50 and width 30, the left
                            // edge goes to 540 - 15 = 525. Below API 14 nothing moves, but the
                            // caller still sleeps.
                            ball.animate().x(x * screenWidth / 100 - width / 2)
                                    .y(y * screenHeight / 100 - height / 2)
                                    .setDuration(jitteredDuration).setInterpolator(new AccelerateInterpolator()).start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            try {
                // Blocks the calling thread until the animation should end, so this must run off
                // the UI thread, as it does from launchBall.
                Thread.sleep(jitteredDuration);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
