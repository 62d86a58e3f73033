package com.fenvozo.stovesdkcore.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A layout drawn in a fixed design space (base width x base height units). The layout keeps that
 * aspect ratio within the room its parent gives it, and every child is placed and sized in base
 * units, as are the text sizes set with setScale_TextSize. One unit is getScale pixels.
 *
 * From XML: scale_base_width / scale_base_height on the layout, scale_left / scale_top /
 * scale_width / scale_height / scale_textsize on its children (attrs in res/values).
 */
public class ScalableLayout extends FrameLayout {

	private float mBaseWidth = 100f;
	private float mBaseHeight = 100f;
	private float mScale = 1f;

	/** Text sizes in base units, of children and of views nested deeper in this layout. */
	private final Map<TextView, Float> mTextSizes = new WeakHashMap<TextView, Float>();

	public ScalableLayout(Context context, float baseWidth, float baseHeight) {
		super(context);
		mBaseWidth = baseWidth;
		mBaseHeight = baseHeight;
	}

	public ScalableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBaseWidth = readFloat(attrs, "scale_base_width", mBaseWidth);
		mBaseHeight = readFloat(attrs, "scale_base_height", mBaseHeight);
	}

	/** Adds the child at (left, top) with the given size, all in base units. */
	public void addView(View child, float left, float top, float width, float height) {
		addView(child, new LayoutParams(left, top, width, height));
	}

	/** Sets the text size of a view in this layout in base units. */
	public void setScale_TextSize(TextView textView, float textSize) {
		mTextSizes.put(textView, textSize);
		applyTextSize(textView, textSize);
		requestLayout();
	}

	/** The base height of the design space. */
	public float getScaleHeight() {
		return mBaseHeight;
	}

	/**
	 * Pixels per base unit when the layout fills the activity's screen (usable before the layout
	 * is measured).
	 */
	public float getScale(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return Math.min(dm.widthPixels / mBaseWidth, dm.heightPixels / mBaseHeight);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (child instanceof TextView && lp instanceof LayoutParams && ((LayoutParams) lp).textSize > 0) {
			setScale_TextSize((TextView) child, ((LayoutParams) lp).textSize);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		float widthScale = MeasureSpec.getSize(widthMeasureSpec) / mBaseWidth;
		float heightScale = MeasureSpec.getSize(heightMeasureSpec) / mBaseHeight;

		if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
			mScale = getResources().getDisplayMetrics().density;
		} else if (widthMode == MeasureSpec.UNSPECIFIED) {
			mScale = heightScale;
		} else if (heightMode == MeasureSpec.UNSPECIFIED) {
			mScale = widthScale;
		} else {
			mScale = Math.min(widthScale, heightScale);
		}

		int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : Math.round(mBaseWidth * mScale);
		int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : Math.round(mBaseHeight * mScale);

		for (Map.Entry<TextView, Float> entry : mTextSizes.entrySet()) {
			applyTextSize(entry.getKey(), entry.getValue());
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			child.measure(MeasureSpec.makeMeasureSpec(Math.round(lp.scaleWidth * mScale), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.round(lp.scaleHeight * mScale), MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int left = Math.round(lp.scaleLeft * mScale);
			int top = Math.round(lp.scaleTop * mScale);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	private void applyTextSize(TextView textView, float textSize) {
		float px = textSize * mScale;
		if (textView.getTextSize() != px) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(0, 0, mBaseWidth, mBaseHeight);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return generateDefaultLayoutParams();
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		LayoutParams lp = new LayoutParams(readFloat(attrs, "scale_left", 0), readFloat(attrs, "scale_top", 0),
				readFloat(attrs, "scale_width", mBaseWidth), readFloat(attrs, "scale_height", mBaseHeight));
		lp.textSize = readFloat(attrs, "scale_textsize", 0);
		return lp;
	}

	private static float readFloat(AttributeSet attrs, String name, float defaultValue) {
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			if (name.equals(attrs.getAttributeName(i))) {
				return attrs.getAttributeFloatValue(i, defaultValue);
			}
		}
		return defaultValue;
	}

	/** Position, size and text size of a child, in base units. */
	public static class LayoutParams extends FrameLayout.LayoutParams {

		float scaleLeft;
		float scaleTop;
		float scaleWidth;
		float scaleHeight;
		float textSize;

		public LayoutParams(float left, float top, float width, float height) {
			super(Math.round(width), Math.round(height));
			scaleLeft = left;
			scaleTop = top;
			scaleWidth = width;
			scaleHeight = height;
		}
	}
}
