/*
 * Draws the content description as centered black 12sp text over an ImageButton whose image fills
 * it through FIT_XY, and sets a minimum width so that text fits inside the horizontal padding.
 */
package jp.gardanex.dakar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * ImageButton that writes its content description on its image.
 * The buttons' own art is missing: each shows the placeholder image, stretched to hold its word.
 */
public class LabeledImageButton extends ImageButton {

	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LabeledImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
		labelPaint.setColor(Color.BLACK);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		CharSequence label = getContentDescription();
		if (label != null) {
			// The width is measured once, here, from the description set at inflation; a
			// description set later does not change the minimum width.
			setMinimumWidth(getPaddingLeft() + getPaddingRight() + (int) Math.ceil(labelPaint.measureText(label.toString())));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence label = getContentDescription();
		if (label != null) {
			float middle = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
			// Ascent is negative and descent positive, so this centers the text box vertically.
			// With height 100, no padding, ascent -30 and descent 8, the baseline is (100 + 30 -
			// 8) / 2 = 61, and the text spans 31 to 69 around 50.
			float baseline = (getPaddingTop() + getHeight() - getPaddingBottom() - labelPaint.ascent() - labelPaint.descent()) / 2f;
			canvas.drawText(label.toString(), middle, baseline, labelPaint);
		}
	}
}
