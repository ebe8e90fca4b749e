/*
 * Shows or hides the last child of a vertical LinearLayout. It does this either at once or by
 * animating the child's height between 0 and its measured height over 200 ms. setExpanded cancels
 * any running animation before applying a new state, while toggleExpansion does nothing while one
 * runs. A listener receives every animated height, and one final callback after the child's height
 * is back to wrap_content.
 */
package ru.meldatro.radio.viewmodel.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Vertical layout whose last child is shown (expanded) or hidden (collapsed), animating its height.
 */
public class ExpandableLayout extends LinearLayout {

    /**
     * Animation length in milliseconds.
     */
    private static final long DURATION = 200;

    /**
     * Holds the requested state. An animation sets it when it starts, not when it ends.
     */
    private boolean mExpanded;
    /**
     * Non-null only while an animation runs. onAnimationEnd clears it, and toggleExpansion checks
     * it.
     */
    private ValueAnimator mAnimator;
    private OnExpandListener mListener;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Applies the initial state once the children exist; it is collapsed unless setExpanded
        // ran earlier. At least one child is required.
        getExpandableChild().setVisibility(mExpanded ? VISIBLE : GONE);
    }

    public void setOnExpandListener(OnExpandListener listener) {
        mListener = listener;
    }

    public void setExpanded(boolean expanded, boolean animate) {
        // Cancelling a running animator also fires onAnimationEnd. That clears mAnimator, resets
        // the height to wrap_content and applies the old target's visibility before the new state
        // is set.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (animate) {
            animateExpansion(expanded);
        } else {
            mExpanded = expanded;
            View child = getExpandableChild();
            // Drops any fixed height left by an animation, so the child sizes itself again.
            child.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            child.setVisibility(expanded ? VISIBLE : GONE);
        }
    }

    /**
     * @return false when an expansion is still running and nothing was toggled
     */
    public boolean toggleExpansion() {
        if (mAnimator != null) {
            return false;
        }
        setExpanded(!mExpanded, true);
        return true;
    }

    private View getExpandableChild() {
        // With a single child, this is that child.
        return getChildAt(getChildCount() - 1);
    }

    private void animateExpansion(final boolean expand) {
        final View child = getExpandableChild();
        // Measures at the layout's own width once it has been laid out, for example EXACTLY 480
        // px, and otherwise with no width limit. An unspecified height spec gives the full content
        // height even when the child is GONE or stuck at height 0.
        int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = child.getMeasuredHeight();
        mExpanded = expand;
        // Also needed for collapsing, so the shrinking height can be seen. The end callback sets
        // GONE.
        child.setVisibility(VISIBLE);
        mAnimator = expand ? ValueAnimator.ofInt(0, height) : ValueAnimator.ofInt(height, 0);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Expanding to a measured 120 px, offsets rise from 0 to 120 over 200 ms. Each
                // offset becomes the child's fixed height and triggers a new layout.
                int offset = (Integer) animation.getAnimatedValue();
                child.getLayoutParams().height = offset;
                child.requestLayout();
                if (mListener != null) {
                    mListener.onExpandOffset(ExpandableLayout.this, child, offset, expand);
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before onToggle runs, so a listener that calls toggleExpansion from
                // onToggle is not refused.
                mAnimator = null;
                child.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                child.setVisibility(expand ? VISIBLE : GONE);
                if (mListener != null) {
                    mListener.onToggle(ExpandableLayout.this, child, expand);
                }
            }
        });
        mAnimator.start();
    }

    public interface OnExpandListener {
        void onToggle(ExpandableLayout view, View child, boolean isExpanded);

        /**
         * offset is the current height in pixels, widened to float from the animator's int value.
         */
        void onExpandOffset(ExpandableLayout view, View child, float offset, boolean isExpanding);
    }
}
