// Stand-in for Crystal range seek bar (not served by any registry here): a bar with two thumbs
// that holds a range (min..max) and a selected sub-range, moves the nearer thumb to a touch, and
// reports the selected range, rounded to whole numbers, to its listener.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minValue = 0f;
    private float maxValue = 100f;
    private float minStartValue = 0f;
    private float maxStartValue = 100f;
    private float selectedMin = 0f;
    private float selectedMax = 100f;
    private OnRangeSeekbarChangeListener listener;

    public CrystalRangeSeekbar(Context context) {
        super(context);
    }

    /**
     * This stub hands the attributes only to View and reads none of its own, unlike the library's
     * widget, which takes settings such as the range and bar colours from XML attributes.
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrystalRangeSeekbar setMinValue(float value) {
        minValue = value;
        minStartValue = value;
        selectedMin = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float value) {
        maxValue = value;
        maxStartValue = value;
        selectedMax = value;
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(float value) {
        minStartValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        maxStartValue = value;
        return this;
    }

    /** Makes the start values the selected range, kept inside min..max. */
    public void apply() {
        selectedMin = Math.max(minValue, Math.min(minStartValue, maxValue));
        selectedMax = Math.min(maxValue, Math.max(maxStartValue, selectedMin));
        notifyRange();
        invalidate();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
        notifyRange();
    }

    private Number getSelectedMinValue() {
        return Math.round(selectedMin);
    }

    private Number getSelectedMaxValue() {
        return Math.round(selectedMax);
    }

    private void notifyRange() {
        if (listener != null) {
            listener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private float valueAt(float x) {
        float usable = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        float fraction = Math.max(0f, Math.min(1f, (x - getPaddingLeft()) / usable));
        return minValue + fraction * (maxValue - minValue);
    }

    private float xOf(float value) {
        float usable = getWidth() - getPaddingLeft() - getPaddingRight();
        float span = maxValue - minValue;
        return getPaddingLeft() + (span == 0 ? 0 : (value - minValue) / span * usable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float value = valueAt(event.getX());
            if (Math.abs(value - selectedMin) <= Math.abs(value - selectedMax)) {
                selectedMin = Math.min(value, selectedMax);
            } else {
                selectedMax = Math.max(value, selectedMin);
            }
            notifyRange();
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float radius = getHeight() / 4f;
        // The bar and thumb colours are fixed here, while the library's widget draws with colours
        // set through its attributes or setters.
        paint.setColor(0xFFBDBDBD);
        canvas.drawRect(getPaddingLeft(), centerY - 2, getWidth() - getPaddingRight(), centerY + 2, paint);
        paint.setColor(0xFFE53935);
        canvas.drawRect(xOf(selectedMin), centerY - 2, xOf(selectedMax), centerY + 2, paint);
        canvas.drawCircle(xOf(selectedMin), centerY, radius, paint);
        canvas.drawCircle(xOf(selectedMax), centerY, radius, paint);
    }
}
