// Stand-in for net.cachapa's ExpandableLayout (not served by any registry here): a FrameLayout
// whose height animates between 0 and its content's height, reporting each step to a listener.
package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    public static final int COLLAPSED = 0;
    public static final int COLLAPSING = 1;
    public static final int EXPANDING = 2;
    public static final int EXPANDED = 3;

    private float expansion;
    private int state = COLLAPSED;
    private Interpolator interpolator;
    private OnExpansionUpdateListener listener;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        super(context);
    }

    /**
     * Passes attrs only to FrameLayout; the library also reads its own XML attributes here
     * (duration, initial expansion, orientation), which this stub ignores.
     */
    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return state == EXPANDING || state == EXPANDED;
    }

    public void expand() {
        animateTo(1f, EXPANDING, EXPANDED);
    }

    public void collapse() {
        animateTo(0f, COLLAPSING, COLLAPSED);
    }

    private void animateTo(final float target, final int movingState, final int endState) {
        if (animator != null) {
            animator.cancel();
        }
        if (expansion == target) {
            setExpansion(target, endState);
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                setExpansion(value, value == target ? endState : movingState);
            }
        });
        animator.start();
    }

    private void setExpansion(float value, int newState) {
        expansion = value;
        state = newState;
        setVisibility(state == COLLAPSED ? View.GONE : View.VISIBLE);
        requestLayout();
        if (listener != null) {
            listener.onExpansionUpdate(expansion, state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Scales height only; the library scales width instead when horizontal.
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }
}
