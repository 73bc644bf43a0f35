/*
 * Draws a tip overlay over an image: a transparent circle or oval is cut out around an anchor,
 * ringed with white strokes, pointed at by an arrow bitmap and labelled with up to two lines of
 * text. showCircleTip and showOvalTip store the geometry, pick the arrow side, load the text from
 * a string resource and invalidate, and onDraw then renders whichever mode was set last. One of
 * them must run before the first draw, since onDraw reads tipText. Paints are built once in the
 * constructor, and showOvalTip recolours the ring paints for every later draw.
 */
package com.talbelio.itcher.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.talbelio.itcher.R;

public class TipHighlighter extends AppCompatImageView {
	
	private Paint clearPaint, arrowPaint, outerRingPaint, innerRingPaint;
	private Bitmap arrowBitmap;
	private TextPaint labelPaint;
	/**
	 * The show methods always set circleMode and ovalMode opposite to each other.
	 */
	private boolean circleMode, ovalMode, rightSide;
	private float anchorX, anchorY, radius;
	private RectF ovalBounds, ovalInnerBounds;
	private String tipText;
	
	/**
	 * Screen density shared by all instances and refreshed by each constructor; it converts the 3
	 * dp ring width to pixels.
	 */
	private static float density;
	
	public TipHighlighter(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		density = getResources().getDisplayMetrics().density;
		
		initClearPaint();
		initRingPaints();
		updateArrow(true);
		initLabelPaint();
	}
	
	/**
	 * Set bitmap drawable for arrows appropriate to given side.
	 *
	 * @param rightSide true for right side (right to left arrow), false for left (left to right arrow)
	 */
	private void updateArrow(boolean rightSide) {
		arrowBitmap = loadArrowBitmap(rightSide ? R.drawable.vd_icon_pointer : R.drawable.vd_icon_right_pointer);
		arrowPaint = new Paint();
	}
	
	private void initRingPaints() {
		// Example: at density 2 the rings are 6 px wide.
		int ringWidth = Math.round(3 * density);
		
		innerRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerRingPaint.setStrokeWidth(ringWidth);
		innerRingPaint.setColor(ContextCompat.getColor(getContext(), R.color.filter_tip_white_80));
		innerRingPaint.setStyle(Paint.Style.STROKE);
		
		outerRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outerRingPaint.setColor(ContextCompat.getColor(getContext(), R.color.filter_tip_white_40));
		outerRingPaint.setStrokeWidth(ringWidth);
		outerRingPaint.setStyle(Paint.Style.STROKE);
	}
	
	private void initLabelPaint() {
		labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.WHITE);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(getResources().getDimension(R.dimen.text_size_labels));
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// label position
		float labelX = canvas.getWidth() / 2;
		// Pixel offset below the anchor, or below the oval bottom, added per mode. A circle's label
		// goes as far above the anchor instead when its lines below would leave the view.
		float labelY = 200f;
		// Only the first two lines are drawn; the second sits 50 px below the first.
		String[] lines = tipText.split("\n");
		
		if (circleMode) {
			// cut out a transparent circle
			canvas.drawCircle(anchorX, anchorY, radius - 6f, clearPaint);
			
			// draw 2 surrounding white circles
			canvas.drawCircle(anchorX, anchorY, radius - 3f - 1f, innerRingPaint);
			// The outer ring lies 1 px inside the radius and the inner ring 4 px inside, both
			// outside the cut-out, which ends 6 px inside.
			canvas.drawCircle(anchorX, anchorY, radius - 1f, outerRingPaint);
			
			// The arrow hangs below the circle's bottom edge, starting at its right edge when
			// rightSide is true, or ending at its left edge otherwise.
			canvas.drawBitmap(arrowBitmap, rightSide ? anchorX + radius : anchorX - radius - arrowBitmap.getWidth(), anchorY + radius, arrowPaint);
			
			// Example: anchorY 1000 in a 1200 px view with two lines gives 1000 + 200 + 50 plus
			// the descent, which exceeds 1200, so the label is drawn at y 800.
			labelY = anchorY + labelY + (lines.length > 1 ? 50f : 0f) + labelPaint.descent() > getHeight() ? anchorY - labelY : anchorY + labelY;
		} else if (ovalMode) {
			// cut out a transparent oval
			canvas.drawOval(ovalBounds, clearPaint);
			
			// draw surrounding white oval
			canvas.drawOval(ovalInnerBounds, innerRingPaint);
			
			// The arrow's left edge sits one arrow width left of the oval's centre when rightSide
			// is true and three widths left otherwise; its top sits half the oval's height below
			// the oval's bottom.
			float arrowX = ovalBounds.centerX() + (rightSide ? -1 : -3) * arrowBitmap.getScaledWidth(canvas);
			float arrowY = ovalBounds.bottom + ovalBounds.height() / 2f;
			
			canvas.drawBitmap(arrowBitmap, arrowX, arrowY, arrowPaint);
			
			labelY += ovalBounds.bottom;
		}
		
		canvas.drawText(lines[0], labelX, labelY, labelPaint);
		
		if (lines.length > 1) {
			canvas.drawText(lines[1], labelX, labelY + 50f, labelPaint);
		}
	}
	
	/**
	 * Coordinates are in this view's pixels; the ring paints keep whatever colours an earlier
	 * showOvalTip set.
	 */
	public void showCircleTip(float anchorX, float anchorY, float radius, boolean rightSide, int textRes) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.radius = radius;
		circleMode = true;
		ovalMode = false;
		this.rightSide = rightSide;
		updateArrow(rightSide);
		
		tipText = getContext().getString(textRes);
		invalidate();
	}
	
	/**
	 * The cut-out is inset 3 px and the ring 1 px from the given bounds. innerStroke and
	 * centerStroke are colour resource ids.
	 */
	public void showOvalTip(float x, float y, float right, float bottom, boolean rightSide, int textRes, int innerStroke, int centerStroke) {
		ovalBounds = new RectF(x + 3f, y + 3f, right - 3f, bottom - 3f);
		ovalInnerBounds = new RectF(x + 1f, y + 1f, right - 1f, bottom - 1f);
		new RectF(x, y, right, bottom);
		ovalMode = true;
		circleMode = false;
		this.rightSide = rightSide;
		updateArrow(rightSide);
		
		tipText = getContext().getString(textRes);
		// Oval mode draws only the inner ring, so the centerStroke colour shows only in later
		// circle tips.
		setRingColors(innerStroke, centerStroke);
		invalidate();
	}
	
	private void setRingColors(int innerStroke, int centerStroke) {
		int innerColor = ContextCompat.getColor(getContext(), innerStroke);
		innerRingPaint.setColor(innerColor);
		
		int centerColor = ContextCompat.getColor(getContext(), centerStroke);
		outerRingPaint.setColor(centerColor);
	}
	
	private void initClearPaint() {
		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clearPaint.setColor(Color.WHITE);
		// CLEAR sets the covered pixels to transparent whatever the paint colour, which is what
		// cuts the hole.
		Xfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		clearPaint.setXfermode(clearMode);
	}
	
	/**
	 * Renders the drawable into a new ARGB_8888 bitmap at its intrinsic size, so onDraw can place
	 * it with drawBitmap and measure its width.
	 */
	private Bitmap loadArrowBitmap(int resId) {
		Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
		
		// wrap the drawable on pre-Lollipop devices
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			drawable = DrawableCompat.wrap(drawable).mutate();
		}
		
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		
		return bitmap;
	}
	
}
