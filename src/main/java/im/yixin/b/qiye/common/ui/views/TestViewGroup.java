/*
 * Stacks its children as cards: the last child is the top card, inset by peekWidth on both sides,
 * and each lower card sits stackOffset pixels further right and down. offsetFraction, from 0 to 1,
 * is how far the top card has been dragged left, and measuring, layout and the shading in
 * dispatchDraw all derive from it. A touch drag changes it, and a release starts settleRunnable to
 * step it to 0 or 1. When it reaches 1, clampOffset moves the top child to the bottom of the
 * stack. Touches are ignored while settling.
 */
package im.yixin.b.qiye.common.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.b.qiye.common.log.LogUtil;

public class TestViewGroup extends ViewGroup{
	
	float touchDownX;
	private int peekWidth=150;
	ColorDrawable backgroundDrawable;
	private float offsetFraction = 0;
	private int stackOffset = 20;
	private boolean animating = false;
	private boolean flingToLeft;
	private float animSpeed;
	
	/**
	 * Each posted run moves offsetFraction by animSpeed and reposts itself until clampOffset
	 * brings it back to 0, either by clamping a rightward move below 0 or by rotating the stack
	 * when a leftward move reaches 1.
	 */
	Runnable settleRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (flingToLeft) {
				offsetFraction=offsetFraction + animSpeed;
			} else {
				offsetFraction=offsetFraction - animSpeed;
			}
			
			clampOffset();
			
			if (offsetFraction == 0) {
				animating = false;
			} else {
				startSettle();
			}
			
		}
	};

	public TestViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TestViewGroup(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Lower cards are shorter by 2*stackOffset per level and grow back as offsetFraction
			// rises; with height 1000, three children, stackOffset 20 and offset 0, children 2, 1
			// and 0 get 1000, 960 and 920.
			int childHeight=(int) (heightSize-2*(count-1-i)*stackOffset+2*offsetFraction*stackOffset);
			int childWidth=widthSize-2*peekWidth;
			
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, widthMode), MeasureSpec.makeMeasureSpec(childHeight, heightMode));
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		View topView=getChildAt(getChildCount()-1);
		// The top card slides left by offsetFraction*(width-peekWidth); with width 1080 and
		// peekWidth 150 it spans 150..930 at 0 and -315..465 at 0.5.
		topView.layout(peekWidth-(int)(offsetFraction*(getMeasuredWidth()-peekWidth)), 0, getMeasuredWidth()-peekWidth-(int)(offsetFraction*(getMeasuredWidth()-peekWidth)), getMeasuredHeight());
		int count = getChildCount();

		for (int i = count - 2; i >= 0; i--) {
			View view = getChildAt(i);
			// A card at depth d starts at (peekWidth+20d, 20d) and moves up-left by up to
			// stackOffset, so at offsetFraction 1 it reaches the place of the card above it.
			int shadowStep = (int) (stackOffset * offsetFraction);
			int layoutOffset = stackOffset * (count - 1 - i);
			int childLeft = peekWidth +layoutOffset - shadowStep;
			int childTop = layoutOffset - shadowStep;
			view.layout(childLeft, childTop, childLeft+view.getMeasuredWidth(), childTop+view.getMeasuredHeight());

		}
		
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (backgroundDrawable == null) {
			backgroundDrawable = new ColorDrawable(Color.parseColor("#88000000"));
		}

		int count = getChildCount();
		// Dims the strips where lower cards stick out past the top card. The card just below gets
		// a strip that widens as the top card slides away and fades to alpha 0 at offsetFraction
		// 1. Deeper cards get stackOffset-wide strips at alpha 255.
		for (int i = 0; i < count - 1; i++) {
			if (i == count - 2) {
				canvas.save();
				backgroundDrawable.setAlpha((int) (255 * (1 - offsetFraction)));
				backgroundDrawable.setBounds(0, 0,
						(int) (stackOffset + (getMeasuredWidth() - peekWidth) * offsetFraction- stackOffset * offsetFraction),
						(int) (getMeasuredHeight() - stackOffset * ((1 - offsetFraction) * 2)));
				canvas.translate(
						(getMeasuredWidth() - peekWidth) * (1 - offsetFraction),
						stackOffset * (1 - offsetFraction));
				backgroundDrawable.draw(canvas);
				canvas.restore();
			} else {
				canvas.save();
				backgroundDrawable.setAlpha(255);
				backgroundDrawable.setBounds(0, 0, stackOffset,
						(int) (getMeasuredHeight() - stackOffset * ((1 - offsetFraction) * 2) - 2 * stackOffset * (count - 2 - i)));
				canvas.translate(
						getMeasuredWidth() - peekWidth
										+ stackOffset * (1 - offsetFraction) + stackOffset * (count - 3 - i),
						stackOffset * (1 - offsetFraction) + 
						stackOffset * (count - 2 - i));
				backgroundDrawable.draw(canvas);
				canvas.restore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (animating) {
			return false;// ignore all the events during animation
		}
		// Keeps ancestors from taking over the horizontal drag once this view handles the gesture.
		getParent().requestDisallowInterceptTouchEvent(true);
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float xPos = event.getRawX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = xPos;
			return true;
		case MotionEvent.ACTION_MOVE:
			// touchDownX is updated on every move, so each delta is incremental; dragging 93 px
			// left with width-peekWidth of 930 adds 0.1.
			offsetFraction= offsetFraction + (touchDownX-xPos)/(getMeasuredWidth()-peekWidth);
			touchDownX=xPos;
			clampOffset();
			return true;
		case MotionEvent.ACTION_UP:
			offsetFraction= offsetFraction + (touchDownX-xPos)/(getMeasuredWidth()-peekWidth);
			clampOffset();
			
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			LogUtil.logTrace("velocity", String.valueOf(velocity));
			
			// A slow release settles to the nearer end at 0.01 per step, with over 0.5 continuing
			// left. A fling of 1000 px/s or more goes in its own direction at |velocity|/100000
			// per step, at least 0.05; -8000 px/s gives 0.08 leftwards.
			if (Math.abs(velocity)<1000) {
				if (offsetFraction > 0.5) {
					flingToLeft = true;
				} else {
					flingToLeft = false;
				}
				animSpeed=0.01f;
			} else if(velocity>=1000){
				flingToLeft=false;
				animSpeed = Math.abs(velocity)/100000;
				animSpeed=(float) Math.max(animSpeed, 0.05);
				
			} else if (velocity <= -1000) {
				flingToLeft = true;
				animSpeed = Math.abs(velocity)/100000;
				animSpeed=(float) Math.max(animSpeed, 0.05);
				
			}
			startSettle();
			
			clearVelocityTracker();
			return true;
		case MotionEvent.ACTION_CANCEL:
			clearVelocityTracker();
		}
		return true;
	}
	
	private VelocityTracker velocityTracker;
	private void clearVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
	
	
	/**
	 * Every change ends with requestLayout because child sizes and positions depend on
	 * offsetFraction.
	 */
	private void clampOffset() {
		if (offsetFraction < 0) {
			offsetFraction = 0;
		} else if (offsetFraction >= 1) {
			View topView = getChildAt(getChildCount()-1);
			removeView(topView);
			addView(topView, 0);
			offsetFraction = 0;
			
		}
		requestLayout();
	}
	
	private void startSettle () {
		animating =true;
		post(settleRunnable);
	}


}
