/*
 * Banner view that flips through image views in a ViewFlipper every 4 seconds, with a row of dot
 * indicators in the bottom-right corner. The selected dot index curPos moves in the start
 * listeners of the two in-animations: anim_right_in steps forward and anim_left_in steps back. So
 * the dots follow both timed flips and swipes. A horizontal swipe of at least 7 pixels shows the
 * previous or next image, and a shorter touch reports the current image to
 * CurrentItemClickListener.
 */
package pts.PhoneGap.namespace_2935.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.List;

import pts.PhoneGap.namespace_2935.R;

public class ScrollImageView extends RelativeLayout {
	private ViewFlipper viewFlipper;
	private Animation anim_left_in, anim_left_out, anim_right_in, anim_right_out;
	private ShapeDrawable selected_drawable, unselect_drawable;
	private LinearLayout linear_pointers;
	private DisplayMetrics displayMetrics;
	private int curPos = 0;//当前图片显示 的索引
	private CurrentItemClickListener mItemClickListener;

	public ScrollImageView(Context context) {
		super(context);
		initView(context);
	}

	public ScrollImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ScrollImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		displayMetrics = getContext().getResources().getDisplayMetrics();
		// Pointer drawables and animations are made before the flipper, because its in and out
		// animations are set from anim_right_in and anim_left_out just below.
		initPointers();
		initAnim();

		viewFlipper = new ViewFlipper(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		viewFlipper.setId(1);
		viewFlipper.setPersistentDrawingCache(PERSISTENT_ANIMATION_CACHE);
		viewFlipper.setFlipInterval(4000);//每个Child出现间隔时间
		viewFlipper.setInAnimation(anim_right_in);//Child出现的动画效果
		viewFlipper.setOutAnimation(anim_left_out);//Child消失的动画效果
		// With auto start set, the flipper begins its timed flips once it is attached to a window.
		viewFlipper.setAutoStart(true);

		viewFlipper.setOnTouchListener(new PosterTouchListener());
		addView(viewFlipper, params);

		// Dots sit at the bottom right, and the 10 px right and bottom padding keeps them off the
		// edge.
		linear_pointers = new LinearLayout(getContext());
		linear_pointers.setPadding(0, 0, 10, 10);
		linear_pointers.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		addView(linear_pointers, params1);

	}

	private void initPointers() {
		// Two drawables, each shared by every dot in its state: selected is opaque white and
		// unselected is partially transparent white.
		OvalShape selectedShape = new OvalShape();
		OvalShape unselectShape = new OvalShape();
		selected_drawable = new ShapeDrawable(selectedShape);
		unselect_drawable = new ShapeDrawable(unselectShape);
		selected_drawable.getPaint().setStyle(Paint.Style.FILL);
		selected_drawable.getPaint().setColor(Color.parseColor("#ffffff"));
		unselect_drawable.getPaint().setStyle(Paint.Style.FILL);
		unselect_drawable.getPaint().setColor(Color.parseColor("#b0ffffff"));
	}

	/**
	 * 设置当前选中标志圆点的颜色
	 * 
	 * @param color
	 */
	public void setSelectedDrawableColor(int color) {
		// Changes the paint of the one drawable that every selected dot shares, so all of them
		// take the new color.
		selected_drawable.getPaint().setColor(color);
	}

	/**
	 * 设置未选中时圆点的颜色
	 * 
	 * @param color
	 */
	public void setUnSelectDrawableColor(int color) {
		unselect_drawable.getPaint().setColor(color);
	}

	private void initAnim() {
		anim_left_in = AnimationUtils.loadAnimation(getContext(), R.anim.push_in_left);
		anim_left_out = AnimationUtils.loadAnimation(getContext(), R.anim.push_out_left);
		anim_right_in = AnimationUtils.loadAnimation(getContext(), R.anim.push_in_right);
		anim_right_out = AnimationUtils.loadAnimation(getContext(), R.anim.push_out_right);

		anim_left_in.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

				// Stepping back wraps: with 3 dots and curPos 0, the selected dot moves to index
				// 2; with one dot or none, nothing changes.
				if (linear_pointers.getChildCount() > 1) {
					((ImageView) linear_pointers.getChildAt(curPos)).setBackgroundDrawable(unselect_drawable);
					curPos = curPos - 1;
					if (curPos < 0) {
						curPos = linear_pointers.getChildCount() - 1;
					}
					((ImageView) linear_pointers.getChildAt(curPos)).setBackgroundDrawable(selected_drawable);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		anim_right_in.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

				// Stepping forward wraps: with 3 dots and curPos 2, the next selected dot is index
				// 0.
				if (linear_pointers.getChildCount() > 1) {
					((ImageView) linear_pointers.getChildAt(curPos)).setBackgroundDrawable(unselect_drawable);
					curPos = curPos + 1;
					if (curPos > linear_pointers.getChildCount() - 1) {
						curPos = 0;
					}
					((ImageView) linear_pointers.getChildAt(curPos)).setBackgroundDrawable(selected_drawable);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}

	/**
	 * Each image gets one dot, so pages and dots are added one to one; a null or empty list
	 * changes nothing.
	 */
	public void addData(List<ImageView> list) {
		if (list == null || list.size() <= 0)
			return;
		// Dots are 8 scaled pixels square, for example 16 px at scaledDensity 2.0, while the right
		// margin of 8 is raw pixels.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) (8 * displayMetrics.scaledDensity), (int) (8 * displayMetrics.scaledDensity));
		params2.rightMargin = 8;
		for (int i = 0; i < list.size(); i++) {
			viewFlipper.addView(list.get(i));
			ImageView img_pointer = new ImageView(getContext());
			img_pointer.setLayoutParams(params2);
			img_pointer.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (i == 0) {
				img_pointer.setBackgroundDrawable(selected_drawable);
			} else {
				img_pointer.setBackgroundDrawable(unselect_drawable);
			}
			linear_pointers.addView(img_pointer);
		}
		curPos = 0;
	}

	public interface CurrentItemClickListener {
		public void onCurrentClick(View view);
	}

	/**
	 * 处理滑动的touch
	 * 
	 */
	private class PosterTouchListener implements OnTouchListener {
		/**
		 * Position of ACTION_DOWN, compared with the later MOVE or UP position to tell swipes from
		 * taps.
		 */
		private PointF startF = new PointF();
		private PointF endF = new PointF();

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startF.x = event.getX();
				startF.y = event.getY();
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// 不允许父容器拦截触摸事件
				break;
			case MotionEvent.ACTION_UP:
				endF.x = event.getX();
				endF.y = event.getY();
				// A finger moving right by 7 px or more shows the previous image with the leftward
				// animations; for example, down at x 100 and up at x 120 gives -20. Flipping is
				// stopped and restarted around the manual flip. The default pair is then put back
				// so timed flips keep moving forward.
				if (startF.x - endF.x <= -7) {
					if (((ViewFlipper) v).getChildCount() > 1) {
						((ViewFlipper) v).stopFlipping();
						((ViewFlipper) v).setInAnimation(anim_left_in);
						((ViewFlipper) v).setOutAnimation(anim_right_out);
						((ViewFlipper) v).showPrevious();

						((ViewFlipper) v).startFlipping();
						((ViewFlipper) v).setInAnimation(anim_right_in);
						((ViewFlipper) v).setOutAnimation(anim_left_out);
						((ViewFlipper) v).setAutoStart(true);
					}
				} else if (startF.x - endF.x >= 7) {
					// A move left by 7 px or more shows the next image, using the same animations
					// as the timed flips.
					if (((ViewFlipper) v).getChildCount() > 1) {
						((ViewFlipper) v).stopFlipping();
						((ViewFlipper) v).setInAnimation(anim_right_in);
						((ViewFlipper) v).setOutAnimation(anim_left_out);
						((ViewFlipper) v).showNext();

						((ViewFlipper) v).startFlipping();
						((ViewFlipper) v).setAutoStart(true);
					}
				} else if (Math.abs(startF.x - endF.x) < 7) {
					// A move under 7 px counts as a tap on the page shown, reported only when a
					// listener is set.
					if (mItemClickListener != null)
						mItemClickListener.onCurrentClick(((ViewFlipper) v).getCurrentView());
				}

				((ViewFlipper) v).getParent().requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE:
				endF.x = event.getX();
				endF.y = event.getY();
				// While the finger moves, the parent is kept from intercepting only when the
				// motion is more horizontal than vertical, so a vertical drag can still scroll an
				// enclosing container.
				if (Math.abs(startF.x - endF.x) > Math.abs(startF.y - endF.y)) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			}
			// Consuming every event keeps the later MOVE and UP events coming to this listener.
			return true;
		}
	}

	public void setCurrentClickListener(CurrentItemClickListener listener) {
		this.mItemClickListener = listener;
	}

}
