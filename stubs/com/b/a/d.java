// Stand-in for the particle burst library com.b.a.d (not served anywhere): emits small filled
// circles of one colour from a view's centre, each flying off, fading and removing itself.
package com.b.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.Random;

public class d {
    private static final float DIAMETER_DP = 8f;

    private final Activity activity;
    private final int maxParticles;
    private final int color;
    private final long timeToLive;
    private final Random random = new Random();
    private float minScale = 1f, maxScale = 1f;
    private float minSpeed, maxSpeed;
    private float accelX, accelY;
    private float minRotation, maxRotation;
    private long fadeOut;
    private Interpolator fadeInterpolator = new LinearInterpolator();

    public d(Activity activity, int maxParticles, int color, long timeToLiveMillis) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.color = color;
        this.timeToLive = timeToLiveMillis;
    }

    /** Scale range. */
    public void b(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    /** Speed range in pixels per millisecond. */
    public void a(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
    }

    /** Acceleration in pixels per ms squared, towards angleDegrees (0 = right, 90 = down). */
    public void a(float acceleration, int angleDegrees) {
        double angle = Math.toRadians(angleDegrees);
        this.accelX = (float) (acceleration * Math.cos(angle));
        this.accelY = (float) (acceleration * Math.sin(angle));
    }

    /** Rotation range in degrees; each particle gets a random one. */
    public void c(float minRotation, float maxRotation) {
        this.minRotation = minRotation;
        this.maxRotation = maxRotation;
    }

    /** Fades alpha to 0 over the last fadeOutMillis of each particle's life. */
    public void a(long fadeOutMillis, Interpolator interpolator) {
        this.fadeOut = fadeOutMillis;
        this.fadeInterpolator = interpolator;
    }

    /** Emits up to maxParticles particles from the centre of emitter. Call on the UI thread. */
    public void a(View emitter, int count) {
        ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
        int[] location = new int[2];
        emitter.getLocationInWindow(location);
        float centreX = location[0] + emitter.getWidth() / 2f;
        float centreY = location[1] + emitter.getHeight() / 2f;
        int size = Math.max(1, Math.round(DIAMETER_DP * activity.getResources().getDisplayMetrics().density));
        for (int i = 0; i < Math.min(count, maxParticles); i++) {
            double direction = random.nextDouble() * 2 * Math.PI;
            float speed = range(minSpeed, maxSpeed);
            launch(parent, size, centreX - size / 2f, centreY - size / 2f,
                    (float) (speed * Math.cos(direction)), (float) (speed * Math.sin(direction)));
        }
    }

    private void launch(final ViewGroup parent, int size, final float x0, final float y0,
                        final float vx, final float vy) {
        final View particle = new Dot(activity, color);
        particle.setScaleX(range(minScale, maxScale));
        particle.setScaleY(particle.getScaleX());
        particle.setRotation(range(minRotation, maxRotation));
        particle.setTranslationX(x0);
        particle.setTranslationY(y0);
        parent.addView(particle, new FrameLayout.LayoutParams(size, size));
        final long fadeStart = Math.max(0, timeToLive - fadeOut);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, timeToLive);
        animator.setDuration(timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                particle.setTranslationX(x0 + vx * t + accelX * t * t / 2);
                particle.setTranslationY(y0 + vy * t + accelY * t * t / 2);
                if (t > fadeStart) {
                    float progress = Math.min(1f, (t - fadeStart) / (timeToLive - fadeStart));
                    particle.setAlpha(Math.max(0f, 1f - fadeInterpolator.getInterpolation(progress)));
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.removeView(particle);
            }
        });
        animator.start();
    }

    private float range(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    /** A filled circle of one colour. */
    private static class Dot extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Dot(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
