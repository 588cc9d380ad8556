// Stand-in for the Leonids particle library (com.plattysoft.leonids): emits sprites from the centre of a view and draws them over a parent with a plain View and a ValueAnimator.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Each particle starts at the emitter's centre, moves in a random direction at a speed from the
 * speed range (dp per millisecond), spins at a speed from the rotation range (degrees per second),
 * is drawn at a scale from the scale range, lives timeToLive milliseconds and fades out over its
 * last fade-out milliseconds. At most maxParticles are alive at once.
 */
public class ParticleSystem {
    private final Random random = new Random();
    private final Drawable drawable;
    private final int maxParticles;
    private final long timeToLive;
    private final float density;
    private ViewGroup parent;
    private float minSpeed;
    private float maxSpeed;
    private float minScale = 1f;
    private float maxScale = 1f;
    private float minRotationSpeed;
    private float maxRotationSpeed;
    private long fadeOutTime;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();

    public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive) {
        this.parent = (ViewGroup) activity.findViewById(android.R.id.content);
        this.maxParticles = maxParticles;
        this.drawable = ContextCompat.getDrawable(activity, drawableRedId).mutate();
        this.timeToLive = timeToLive;
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    public ParticleSystem setParentViewGroup(ViewGroup viewGroup) {
        this.parent = viewGroup;
        return this;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        this.minSpeed = speedMin;
        this.maxSpeed = speedMax;
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        this.minRotationSpeed = minRotationSpeed;
        this.maxRotationSpeed = maxRotationSpeed;
        return this;
    }

    public ParticleSystem setFadeOut(long millisecondsBeforeEnd, Interpolator interpolator) {
        this.fadeOutTime = millisecondsBeforeEnd;
        this.fadeOutInterpolator = interpolator;
        return this;
    }

    /**
     * Emits particlesPerSecond from the centre of the emitter for emittingTime milliseconds, then
     * lets the last particles live out and removes the drawing view.
     */
    public void emit(View emitter, final int particlesPerSecond, final int emittingTime) {
        int[] emitterLocation = new int[2];
        int[] parentLocation = new int[2];
        emitter.getLocationInWindow(emitterLocation);
        parent.getLocationInWindow(parentLocation);
        final float originX = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        final float originY = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;

        final ParticleField field = new ParticleField(parent.getContext());
        final ViewGroup host = parent;
        host.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(emittingTime + timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int emitted;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = animation.getCurrentPlayTime();
                int due = (int) (particlesPerSecond * Math.min(now, emittingTime) / 1000f);
                while (emitted < due && field.particles.size() < maxParticles) {
                    field.particles.add(newParticle(originX, originY, now));
                    emitted++;
                }
                field.update(now);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                host.removeView(field);
            }
        });
        animator.start();
    }

    private Particle newParticle(float x, float y, long startTime) {
        Particle p = new Particle();
        p.startTime = startTime;
        p.startX = x;
        p.startY = y;
        double angle = random.nextDouble() * 2 * Math.PI;
        float speed = (minSpeed + random.nextFloat() * (maxSpeed - minSpeed)) * density;
        p.speedX = (float) (speed * Math.cos(angle));
        p.speedY = (float) (speed * Math.sin(angle));
        p.scale = minScale + random.nextFloat() * (maxScale - minScale);
        p.rotationSpeed = (minRotationSpeed + random.nextFloat() * (maxRotationSpeed - minRotationSpeed)) / 1000f;
        return p;
    }

    private static class Particle {
        long startTime;
        float startX;
        float startY;
        float speedX;
        float speedY;
        float scale;
        float rotationSpeed;
        float x;
        float y;
        float rotation;
        int alpha = 255;
    }

    private class ParticleField extends View {
        final List<Particle> particles = new ArrayList<>();

        ParticleField(Context context) {
            super(context);
        }

        void update(long now) {
            Iterator<Particle> it = particles.iterator();
            while (it.hasNext()) {
                Particle p = it.next();
                long age = now - p.startTime;
                if (age >= timeToLive) {
                    it.remove();
                    continue;
                }
                p.x = p.startX + p.speedX * age;
                p.y = p.startY + p.speedY * age;
                p.rotation = p.rotationSpeed * age;
                long fadeStart = timeToLive - fadeOutTime;
                if (fadeOutTime > 0 && age > fadeStart) {
                    float fade = fadeOutInterpolator.getInterpolation((age - fadeStart) / (float) fadeOutTime);
                    p.alpha = Math.max(0, Math.round(255 * (1 - fade)));
                }
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int halfWidth = drawable.getIntrinsicWidth() / 2;
            int halfHeight = drawable.getIntrinsicHeight() / 2;
            drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
            for (Particle p : particles) {
                canvas.save();
                canvas.translate(p.x, p.y);
                canvas.rotate(p.rotation);
                canvas.scale(p.scale, p.scale);
                drawable.setAlpha(p.alpha);
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}
