/*
 * A draggable floating icon positioned inside an AbsoluteLayout: the owner supplies layout params
 * through setParams and a FloatIconCallback, and touch events then place the view directly with
 * layout(). A drag starts only once the finger leaves a 10-pixel square around the press. On
 * release the icon snaps to the nearer side and reports through the callback. clampToBounds keeps
 * the shared params on screen and sets the edge and side flags that scheduleHide and the rotate
 * animation read. The callback must be set before setParams or any touch, since both read its
 * maximum height.
 */
package quatetia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FloatIconView extends FrameLayout {
    private ImageView iconView;
    private Button redDot;
    private int screenWidth;
    private AbsoluteLayout.LayoutParams params;
    private int iconSize;
    /**
     * Raw screen position of the last move past the drag threshold; ACTION_UP compares it with the
     * press point to tell a tap from a drag.
     */
    private int lastRawX, lastRawY;
    /**
     * Distance from the view's top-left corner to the finger at press, subtracted from each raw
     * position so the icon keeps the same grip point under the finger.
     */
    private int offsetX, offsetY;
    private FloatIconCallback callback;
    private int startRawX, startRawY;
    private boolean moved;
    /**
     * Params position captured at each press for restorePosition, so it stays null until the first
     * touch.
     */
    private Point lastPosition;
    
    // Track if icon is docked to left (true) or right (false)
    private boolean leftSide = true;
    /**
     * Set by clampToBounds when the icon sits flush against either side; scheduleHide uses it to
     * choose the rotate-and-tuck hide over the plain fade.
     */
    private boolean atEdge = true;
    private boolean touchable = true;
    
    /**
     * Posted by scheduleHide; the moved check skips the animation if a drag began before it ran.
     */
    private Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!moved) {
                startFadeAnimation();
            }
        }
    };
    
    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!moved) {
                startRotateAnimation();
            }
        }
    };
    
    @SuppressLint("NewApi")
    public FloatIconView(Activity activity, int iconSize) {
        super(activity);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.iconSize = iconSize;
        iconView = new ImageView(activity);
        final int padding = DensityUtil.dp(activity, 2.0f);
        iconView.setImageResource(ResourceUtil.getDrawableId(activity, "quatetia_float_icon"));
        iconView.setPadding(padding, padding, padding, padding);
        addView(iconView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        redDot = (Button) LayoutInflater.from(iconView.getContext()).inflate(ResourceUtil.getLayoutId(iconView.getContext(), "quatetia_view_float_red_dot"), null);
        LayoutParams lp = new LayoutParams(DensityUtil.dp(activity, 12.0f), DensityUtil.dp(activity, 12.0f), Gravity.RIGHT);
        lp.setMargins(0, 16, 16, 0);
        addView(redDot, lp);

        // Cached once here for clampToBounds and moveTo, while ACTION_UP reads a fresh width from
        // DensityUtil.
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        redDot.setVisibility(INVISIBLE);
    }
    
    private int getScreenHeight() {
    	return callback.getMaxHeight();
    }
    
    private void setViewAlpha(final int alpha){
        iconView.setAlpha(alpha);
    }
    
    private void startFadeAnimation() {
    	AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.49019608f);
        alphaAnim.setDuration(300);
        alphaAnim.setFillAfter(true);
        startAnimation(alphaAnim);
    }

    /**
     * Tilts the icon 45 degrees toward its docked side while sliding it half its own width toward
     * that edge over 300 ms, then fades it from 750 to 1050 ms; fillAfter holds the tucked pose
     * until resetState clears it.
     */
    private void startRotateAnimation() {
    	AnimationSet animSet = new AnimationSet(true);
    	float angle = leftSide ? 45 : -45;
        RotateAnimation rotateAnim = new RotateAnimation(
            0, 
            angle, 
            Animation.RELATIVE_TO_SELF, 0.5f, 
            Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotateAnim.setDuration(300);
        animSet.addAnimation(rotateAnim);
        
        float translateXTo = 0;
        if (leftSide) {
        	translateXTo = -0.5f;
        } else {
        	translateXTo = 0.5f;
        }
        TranslateAnimation transAnim = new TranslateAnimation(
        	Animation.RELATIVE_TO_SELF, 0,
        	Animation.RELATIVE_TO_SELF, translateXTo,
        	Animation.RELATIVE_TO_SELF, 0,
        	Animation.RELATIVE_TO_SELF, 0
        );
        transAnim.setDuration(300);

        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.49019608f);
        // Starts the fade 450 ms after the 300 ms rotate and slide finish.
        alphaAnim.setStartOffset(450 + 300);
        alphaAnim.setDuration(300);
        animSet.addAnimation(alphaAnim);

        animSet.addAnimation(transAnim);
        animSet.setFillAfter(true);
        
        startAnimation(animSet);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public Point getLastPosition() {
        return lastPosition;
    }

    public AbsoluteLayout.LayoutParams getParams() {
        return params;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Returning false lets the event reach views underneath.
    	if (!touchable) {
    		return false;
    	}
    	
        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Runs on every press, so a pending hide cannot fire mid-drag and a faded or tucked
            // icon returns to full opacity.
            lastPosition = new Point(params.x, params.y);
            resetState();
            
            startRawX = x;
            startRawY = y;
            
            lastRawX = x;
            lastRawY = y;
            offsetX = x - getLeft();
            offsetY = y - getTop();
            break;
        case MotionEvent.ACTION_MOVE:
        	int offX = (int)event.getRawX() - startRawX;
        	int offY = (int)event.getRawY() - startRawY;
        	// Example: a move of 6 px right and 8 px down stays inside the 10 px square and is
        	// ignored, so slight jitter still counts as a tap.
        	int limits = 10;
        	if (Math.abs(offX) < limits && Math.abs(offY) < limits) {
        		break;
        	}
        	
            moved = true;
            lastRawX = (int)event.getRawX();
            lastRawY = (int)event.getRawY();
            
            params.x = x - offsetX;
            params.y = y - offsetY;
            
            moveTo(params.x, params.y);
            callback.onMove();
            break;
        case MotionEvent.ACTION_UP:
        	moved = false;
        	
        	// lastRawX/Y only change past the threshold, so a jittery tap measures zero here and
        	// becomes a click.
        	int movedX = Math.abs(startRawX - lastRawX);
        	int movedY = Math.abs(startRawY - lastRawY);
        	if (movedX == 0 && movedY == 0) {
        		performClick();
        		return true;
        	}
        	
        	int[] wh = DensityUtil.getScreenSize(getContext());
        	int screenWidth = wh[0];
        	
            // Always snap to nearest side (left or right)
            if (params.x < screenWidth / 2) {
                params.x = 0;  // Snap to left edge
            } else {
                params.x = screenWidth - iconSize;  // Snap to right edge
            }
            // Keep the current Y position
            params.y = getTop();
            
            moveTo(params.x, params.y);
            callback.onRestore();
            callback.onDragEnd();
            
            break;
        }
        return true;
    }

    /**
     * onMove fires on each drag step, and onRestore then onDragEnd fire after a drag release.
     * getMaxHeight bounds vertical placement, and a non-positive value skips only the bottom clamp
     * in clampToBounds.
     */
    public interface FloatIconCallback {
        void onMove();
        void onRestore();
        int getMaxHeight();
        boolean onDragEnd();
    }

    public void setIconCallback(FloatIconCallback callback) {
        this.callback = callback;
    }
    
    public void setParams(AbsoluteLayout.LayoutParams params) {
        this.params = params;
        clampToBounds();
    }

    public void setTouchable(boolean touchable) {
		this.touchable  = touchable;
	}

	/**
	 * Edge-docked icons tuck away after 1.5 s and free-floating ones fade after 3 s; the next
	 * press cancels either through resetState.
	 */
	public void scheduleHide() {
        if (atEdge) {
            postDelayed(rotateRunnable, 1500);
        } else {
        	postDelayed(fadeRunnable, 3000);
        }
    }
    
    public void resetState() {
    	cancelHideCallbacks();
        clearAnimation();
        setViewAlpha(255);
    }
    
    public void cancelHideCallbacks() {
    	removeCallbacks(rotateRunnable);
        removeCallbacks(fadeRunnable);
    }
    
    /**
     * Depends on a prior press having set lastPosition; reclamping recomputes atEdge and leftSide
     * for the restored spot.
     */
    public void restorePosition() {
        params.x = lastPosition.x;
        params.y = lastPosition.y;
        
        clampToBounds();
        
        moveTo(params.x, params.y);
    }
    
    public boolean isDockedLeft() {
        return leftSide;
    }

    /**
     * Example with screenWidth 1080, iconSize 120 and a 72 px margin (24 dp at 3x density): x 50
     * snaps to 0 and sets atEdge, x 900 leaves 60 px to the right edge and snaps to 960, and x 400
     * stays put and clears atEdge.
     */
    public void clampToBounds() {
        if (params.x < 0) params.x = 0;
        if (params.x > screenWidth - iconSize) params.x = screenWidth - iconSize;
        if (getScreenHeight() > 0) {
	        if (params.y > getScreenHeight() - iconSize) params.y = getScreenHeight() - iconSize;
        }

        final int margin = DensityUtil.dp(getContext(), 24.0f);
        if (params.x < margin) {
            params.x = 0;
            atEdge = true;
        } else if (screenWidth - iconSize - params.x < margin) {
            params.x = screenWidth - iconSize;
            atEdge = true;
        } else {
        	atEdge = false;
        }

        // Update side docking flag
        if (params.x < screenWidth / 2) {
            leftSide = true;
        } else {
            leftSide = false;
        }
    }

    public void setRedDotVisible(boolean visible) {
        redDot.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Places the view with layout() using its measured size, so it needs a finished measure pass;
     * a view that is not visible ignores the move entirely.
     */
    public void moveTo(final int x, final int y) {
        if (getVisibility() != VISIBLE) {
            return;
        }
        
        int left = x;
        int top = y;
        if (left < 0) left = 0;
        if (left > screenWidth - this.getMeasuredWidth()) left = screenWidth - this.getMeasuredWidth();
        if (top < 0) top = 0;
        if (top > callback.getMaxHeight() - this.getMeasuredHeight()) top = callback.getMaxHeight() - this.getMeasuredHeight();

        layout(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());
        invalidate();
    }
}
