/*
 * Shows a draggable ball image in a system overlay window for as long as the service lives.
 * onCreate adds and places the view, then installs a touch handler that first passes each event to
 * a gesture detector. A single tap opens MainActivity and stops the service, and other events drag
 * the window. viewAttached tracks whether the view is in the window manager, so onStartCommand can
 * add it again after hideView has removed it.
 */
package com.dalnovel.colorlightsflashing.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

public class FloatingViewService extends Service {
    private WindowManager windowManager;
    private ImageView imageView;
    private GestureDetector gestureDetector;
    /**
     * True from when onCreate adds the view until hideView removes it.
     */
    private boolean viewAttached = false;

    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Brings MainActivity to the front, reusing an existing instance through CLEAR_TOP and
            // SINGLE_TOP, and NEW_TASK is required when a service starts an activity. A failure to
            // start is ignored, and the service still stops and clears the premium-pending flag.
            Context context = getApplicationContext();
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(intent);
            } catch (Exception ex) {
            }
            stopSelf();
            MainActivity.appState.setPremiumPending(false);
            return true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.ball);

        // Each side of the square is 20% of the visible height, so 1000 px gives 200 px.
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let touches outside the ball reach other windows.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                (int) (MainActivity.appState.getVisibleHeight() * 0.2), (int) (MainActivity.appState.getVisibleHeight() * 0.2),
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);
        // With left and vertical-center gravity, x is measured from the left edge and y from the
        // vertical center.
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

        windowManager.addView(imageView, params);
        gestureDetector=new GestureDetector(this,new SingleTapListener());
        // Moves the view to 70% of the screen width after it is added, so 1080 px gives x 756.
        params.x=(int) (MainActivity.appState.getWidth()*0.7);

        windowManager.updateViewLayout(imageView, params);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            private int startX;
            private int startY;
            private float touchX;
            private float touchY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A detected single tap consumes the event, and every other event falls through to
                // dragging.
                if(gestureDetector.onTouchEvent(event)){
                    return true;
                }else {
                    // drag the floating view around
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Records the window's position and the finger's raw screen position
                            // at the start of the drag.
                            startX = params.x;
                            startY = params.y;
                            touchX = event.getRawX();
                            touchY = event.getRawY();
                            return true;
                        case MotionEvent.ACTION_UP:
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // The new position is the start plus the finger's travel: a start x of
                            // 756 with the finger moving from 100 to 160 gives 816.
                            params.x = startX + (int) (event.getRawX() - touchX);
                            params.y = startY + (int) (event.getRawY() - touchY);
                            windowManager.updateViewLayout(imageView, params);
                            return true;
                    }
                }
                return false;
            }
        });

        viewAttached = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideView();
    }

    public void hideView() {
        if (imageView != null) {
            windowManager.removeView(imageView);
            viewAttached = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Skips the add when onCreate has already attached the view, which is the case on the
        // first start.
        if (!viewAttached) {
            windowManager.addView(imageView, imageView.getLayoutParams());
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
