/*
 * Tracks vertical drags. onInterceptTouchEvent takes a move away from the child once it passes the
 * touch slop in a direction the child allows, and onTouchEvent then shifts the child by half the
 * finger's travel. On release or cancel, a shift of at least 60dp sets the busy flag and calls the
 * listener; a shorter one snaps back at once. While busy, drags are neither intercepted nor
 * applied until refreshFinish or loadmoreFinish resets the flag and offset. Only child 0 moves.
 */
package com.quaretra.kuguajob.pullreflash;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one Pullable content view. Pulling it down past a threshold calls onRefresh, pulling it
 * up calls onLoadMore, both on the UI thread; the content stays moved until refreshFinish or
 * loadmoreFinish.
 */
public class PullToRefreshLayout extends FrameLayout {
    public final String TAG = "[" + getClass().getSimpleName() + "] ";
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener mListener;
    private final int mTouchSlop;
    private final float mThreshold;
    private float mDownY;
    private float mPullDistance; // > 0 pulled down, < 0 pulled up
    private boolean mBusy;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp in pixels; at density 2.0 that is 120px, and since the child moves half the drag,
        // the finger must travel 240px.
        mThreshold = 60 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    private Pullable getPullable() {
        View content = getChildAt(0);
        // Null when there is no child or it is not Pullable; interception then never happens.
        return content instanceof Pullable ? (Pullable) content : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Pullable pullable = getPullable();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The start point is recorded on DOWN so the later move is measured from where the
            // finger landed; returning false leaves the gesture with the child until a move
            // qualifies.
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pullable != null && !mBusy) {
            float dy = ev.getY() - mDownY;
            // With a 16px slop, a 20px drag down at the top is taken over, and a 10px drag is not.
            return (dy > mTouchSlop && pullable.canPullDown()) || (dy < -mTouchSlop && pullable.canPullUp());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN reaches here when no child consumed it; returning true keeps the rest of
                // the gesture coming here.
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBusy) {
                    // The sign keeps the direction: a 300px drag up gives -150 and moves the
                    // content up 150px.
                    mPullDistance = (ev.getY() - mDownY) / 2;
                    getChildAt(0).setTranslationY(mPullDistance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The sign picks the action: positive calls onRefresh and negative calls
                // onLoadMore. Without a listener, even a long pull falls through to finish and
                // snaps back.
                if (!mBusy && mListener != null && Math.abs(mPullDistance) >= mThreshold) {
                    mBusy = true;
                    if (mPullDistance > 0) {
                        mListener.onRefresh(this);
                    } else {
                        mListener.onLoadMore(this);
                    }
                } else if (!mBusy) {
                    finish();
                }
                return true;
        }
        // Other actions get FrameLayout's default handling.
        return super.onTouchEvent(ev);
    }

    /**
     * The result is only logged. The listener must call this or loadmoreFinish, or the layout
     * stays busy and ignores every later pull.
     */
    public void refreshFinish(int result) {
        Log.d(TAG, "refreshFinish " + result);
        finish();
    }

    public void loadmoreFinish(int result) {
        Log.d(TAG, "loadmoreFinish " + result);
        finish();
    }

    private void finish() {
        mBusy = false;
        mPullDistance = 0;
        getChildAt(0).setTranslationY(0);
    }
}
