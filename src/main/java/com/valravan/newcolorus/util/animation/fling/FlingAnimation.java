/*
 * Moves, rotates and fades one drawable object along a thrown path inside a clip rectangle, and
 * lets a touch grab it and throw it again. The setters load start values, velocities,
 * accelerations and optional target velocities, and setBounds must run after them to turn these
 * into switch times and a duration. Each frame, update(time) computes position, angle and alpha,
 * and draw passes them with a reset matrix to the subclass's drawContent. Touch calls run in the
 * order down, move, up, and up turns the finger motion into a new launch.
 */
package com.valravan.newcolorus.util.animation.fling;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.Interpolator;

public abstract class FlingAnimation {

	// positioning parameters
	
	// position
	private float startX, startY, startAngle;
	/**
	 * Frame time of the launch; the value -1 makes the next update take its own time as the start.
	 */
	private long startTime;
	// velocity
	private float velocityX, velocityY, angleVelocity;
	// acceleration
	private float accelerationX, accelerationY, angleAcceleration;
	// target position
	private Float targetX, targetY, targetAngle;
	/**
	 * Time from launch at which each axis reaches its target velocity and moves at constant speed;
	 * null means no target or one that is never reached.
	 */
	private Long timeToTargetX, timeToTargetY, timeToTargetAngle;

	// duration parameters
	private long durationLimit; 
	private Interpolator interpolator;
	/**
	 * Time from launch at which the animation ends: the smaller of durationLimit and the times the
	 * object fully leaves the bounds on x and y; rotation never shortens it.
	 */
	private float duration;
	
	// animation state (calculated during update)
	private float currentX;
	private float currentY;
	private float currentAngle;
	private int alpha;
	
	// animation progress state (calculated during update)
	private boolean started;
	private boolean finished;
	
	// drawing bounds
	private Rect bounds;
	
	// transformations
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	// touch support state
	private boolean tracking;
	private float touchX, touchY;
	/**
	 * Offset from the finger to the object's top-left corner, so a grabbed object does not jump to
	 * the finger.
	 */
	private float grabOffsetX, grabOffsetY;
	private VelocityTracker velocityTracker;
	
	
	// Parameters setup
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public void setStartX(float startX) {
		this.startX = startX;
	}
	public void setStartY(float startY) {
		this.startY = startY;
	}
	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}
	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}
	public void setAccelerationX(float accelerationX) {
		this.accelerationX = accelerationX;
	}
	public void setAccelerationY(float accelerationY) {
		this.accelerationY = accelerationY;
	}
	public void setTargetX(Float targetX) {
		this.targetX = targetX;
	}
	public void setTargetY(Float targetY) {
		this.targetY = targetY;
	}
	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
	}
	public void setAngleVelocity(float angleVelocity) {
		this.angleVelocity = angleVelocity;
	}
	public void setAngleAcceleration(float angleAcceleration) {
		this.angleAcceleration = angleAcceleration;
	}
	public void setTargetAngle(Float targetAngle) {
		this.targetAngle = targetAngle;
	}
	public void setDurationLimit(long durationLimit) {
		this.durationLimit = durationLimit;
	}
	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}
	
	
	public abstract int getWidth();
	public abstract int getHeight();
	
	
	/**
	 * Sets canvas size and performs basic trajectory calculations.
	 */
	public void setBounds(Rect bounds) {
		this.bounds = bounds;
		timeToTargetX = timeToReach(targetX, velocityX, accelerationX);
		timeToTargetY = timeToReach(targetY, velocityY, accelerationY);
		timeToTargetAngle = timeToReach(targetAngle, angleVelocity, angleAcceleration);
		// A negative limit means no limit; a limit of 0 makes the first started update finish the
		// animation.
		duration = (durationLimit >= 0) ? durationLimit : Long.MAX_VALUE;
		// The left bound is moved left by the width because the position is the object's left
		// edge, so the object is fully outside only past bounds.left - width.
		duration = Math.min(timeToEdge(startX, velocityX, accelerationX, timeToTargetX, targetX, bounds.left - getWidth(), bounds.right), duration);
		duration = Math.min(timeToEdge(startY, velocityY, accelerationY, timeToTargetY, targetY, bounds.top - getHeight(), bounds.bottom), duration);		
		applyAlpha(paint);
	}
	
	
	// Touch processing

	private boolean isPointInside(float x, float y) {
		return (currentX <= x && x <= currentX + getWidth())
				&& (currentY <= y && y <= currentY + getHeight());
	}
	/**
	 * @return true if touch is captured by animation object
	 */
	public boolean onTouchDown(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();
		if (isPointInside(x, y)) {
			tracking = true;
			touchX = x;
			touchY = y;
			grabOffsetX = currentX - touchX;
			grabOffsetY = currentY - touchY;
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
			return true;
		}
		return false;
	}
	public void onTouchMove(MotionEvent event)
	{
		touchX = event.getX();
		touchY = event.getY();
		velocityTracker.addMovement(event);
	}
	public void onTouchUp(MotionEvent event)
	{
		velocityTracker.addMovement(event);
		// A unit of 1 gives velocity in pixels per millisecond, so update must receive millisecond
		// times for the throw to keep its speed.
		velocityTracker.computeCurrentVelocity(1);
		// The -1 sentinel makes the next update the new start, and the grab offset is restored for
		// the release point.
		startTime = -1; 
		startX = event.getX() + grabOffsetX;
		startY = event.getY() + grabOffsetY;
		velocityX = velocityTracker.getXVelocity();
		velocityY = velocityTracker.getYVelocity();
		startAngle = currentAngle;
		velocityTracker.recycle();
		setBounds(bounds);
		tracking = false;
	}
	
	
	/**
	 * return null if it is impossible to reach
	 */
	static protected Long timeToReach(Float target, float startValue, float a) {
		if (target == null) {
			return null;
		}
		if (a != 0) {
			long result = (long) ((target - startValue) / a);
			return (result <= 0) ? 0 : result;
		} else {
			return (target < startValue) ? 0L : null;
		}
	}

	/**
	 * Time to reach specified range bound from initial position along trajectory X(t) = p0 + v0 * t + a * t * t / 2 or X(t) = p0 + V(t0) * t + targetX * (t-t0)  
	 * @param pos0 initial position
	 * @param v0 initial velocity of uniformly accelerated motion
	 * @param a acceleration of uniformly accelerated motion 
	 * @param t0 duration of uniformly accelerated motion or null if target is unreachable
	 * @param targetX target velocity or null if target unreachable
	 * @param leftBound border of range in negative direction
	 * @param rightBound border of range in positive direction
	 * @return resulting time point
	 */
	static protected long timeToEdge(float pos0, float v0, float a, Long t0, Float targetX, int leftBound, int rightBound) {
		if (a != 0) {
			int targetBound = (a > 0) ? rightBound : leftBound;
			if (t0 == null || t0 < 0) {
				// Solves pos0 + v0 t + a t²/2 = bound. For example, pos0 0, v0 0, a 2 and bound
				// 100 give s = 20 and roots -10 and 10, so 10 is returned; with no positive real
				// root the result is Long.MAX_VALUE.
				double s2 = 2 * a * (targetBound - pos0) + (v0 * v0); 
				if (s2 >= 0) {
					double s = Math.sqrt(s2);
					double t = (-s - v0) / a;
					if (t > 0) {
						return (long) t;
					}
					t = (s - v0) / a;
					if (t > 0) {
						return (long) t;
					}
				}
	        	return Long.MAX_VALUE;
			} else { // uniformly accelerated until target reached and constant velocity afterwards
				// Takes the position reached at t0 in the accelerated phase, then moves at
				// constant speed targetX: t = t0 + (bound - X(t0)) / targetX, written as one
				// fraction.
				double result = ((targetBound - pos0 - v0 * t0 - 0.5 * a * t0 * t0 + targetX * t0) / targetX);
				return (result > 0) ? (long) result : Long.MAX_VALUE;
			}
		} else {
			// When setBounds calls this without acceleration, a non-null t0 is 0, so the target
			// velocity applies from the start, as in positionAt.
			if (t0 != null) {
				v0 = targetX;
			}
			int targetBound = ((v0 > 0) ? rightBound : leftBound);
			if (v0 != 0) {
				double result  = (targetBound - pos0) / v0;
				return (result > 0) ? (long) result : Long.MAX_VALUE;
			} else {
				return Long.MAX_VALUE;
			}
		}
	}
	
	
	/**
	 * Restores launch defaults for reuse, with alpha back at 255; bounds and the touch state are
	 * left as they are.
	 */
	public void reset() {
		startX = startY = startAngle = 0;
		startTime = 0;
		velocityX = velocityY = angleVelocity = 0;
		accelerationX = accelerationY = angleAcceleration = 0;
		targetX = targetY = targetAngle = null;
		timeToTargetX = timeToTargetY = timeToTargetAngle = null;
		durationLimit = 0;
		duration = 0;
		interpolator = null;
		currentX = currentY = currentAngle = 0;
		alpha = 255;
		started = false;
		finished = false;
	}
	
	
	protected void applyAlpha(Paint paint) {
		paint.setAlpha(alpha);
	}
	
	public boolean update(long time) {
		// initialize startTime
		if (startTime == -1) {
			startTime = time;
		}
		time -= startTime;
		// A startTime in the future delays the start, and until then nothing is computed or drawn.
		started = (time >= 0);
		if (started && !finished) {
		
			currentX = positionAt(time, startX, velocityX, accelerationX, timeToTargetX, targetX);	
			currentY = positionAt(time, startY, velocityY, accelerationY, timeToTargetY, targetY);
			currentAngle = positionAt(time, startAngle, angleVelocity, angleAcceleration, timeToTargetAngle, targetAngle);
			
		    if (interpolator != null) {
		    	// Progress over duration goes through the interpolator and is multiplied by 255 to
		    	// give alpha; with an unlimited duration, progress stays near 0.
		    	float alpha = (time / duration);
		    	float ia = interpolator.getInterpolation(alpha) * 255;
		    	this.alpha = (int)ia;
		    } else {
		    	alpha = 255;
		    }
		    // A held object never finishes, so a drag can last longer than duration.
		    if (!tracking && time >= duration) {
		    	finished = true;
		    }
		    
		} 
		
		return !finished;
	}

	private float positionAt(long time, float p0, float v0, float a, Long timeToReach, Float targetV) {
		// Past the switch time, the position is the accelerated-phase position at that time plus
		// targetV speed for the remaining time.
		if (timeToReach != null && time >= timeToReach) {
			return p0 + v0 * timeToReach + a * timeToReach * timeToReach / 2 + (time - timeToReach) * targetV; 
		} else {
			return p0 + v0 * time + a * time * time / 2;
		}

	}
	
	
	public void draw(Canvas canvas) {
		// A held object follows the finger plus the grab offset instead of the computed path.
		if (tracking) {
			drawInternal(canvas, touchX + grabOffsetX, touchY + grabOffsetY, currentAngle);
		} else if (started && !finished) {
			drawInternal(canvas, currentX, currentY, currentAngle);
		}
	}
	private void drawInternal(Canvas canvas, float posX, float posY, float angle) {
		canvas.save();
		// Clipping keeps the object inside bounds, and save and restore remove the clip
		// afterwards.
		canvas.clipRect(bounds);
		// The matrix is reset on every frame because drawContent pre-concatenates onto it.
		matrix.reset();
		paint.setAlpha(alpha);
		drawContent(canvas, matrix, paint, posX, posY, angle);
		canvas.restore();
	}
	
	
	protected abstract void drawContent(Canvas canvas, Matrix matrix, Paint paint, float posX, float posY, float angle);

}
