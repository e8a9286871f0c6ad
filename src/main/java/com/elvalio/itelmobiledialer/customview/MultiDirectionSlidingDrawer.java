package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/**
 * A drawer along the bottom edge of its area, holding a handle child (id handle) and a content
 * child (id content). Closed, only the handle shows at the bottom; a tap on the handle slides the
 * content up into view with the handle riding on top of it, and a second tap slides it back down.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup implements View.OnClickListener {
    private static final int SLIDE_MS = 200;

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    private View handle;
    private View content;
    private boolean expanded;
    private OnDrawerOpenListener openListener;
    private OnDrawerCloseListener closeListener;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        this.openListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.handle = findViewById(R.id.handle);
        this.content = findViewById(R.id.content);
        this.handle.setOnClickListener(this);
    }

    // A tap on the handle toggles the drawer.
    @Override
    public void onClick(View view) {
        int distance = this.content.getHeight();
        this.expanded = !this.expanded;
        requestLayout();
        // The views move to their new place at the next layout; the animations slide them there
        // from where they stood.
        slide(this.handle, this.expanded ? distance : -distance);
        slide(this.content, this.expanded ? distance : -distance);
        if (this.expanded && this.openListener != null) {
            this.openListener.onDrawerOpened();
        } else if (!this.expanded && this.closeListener != null) {
            this.closeListener.onDrawerClosed();
        }
    }

    private static void slide(View view, int fromY) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, 0);
        animation.setDuration(SLIDE_MS);
        view.startAnimation(animation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(this.handle, widthMeasureSpec, heightMeasureSpec);
        measureChild(this.content, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    // Closed, the content lies just below the bottom edge (clipped away); open, it ends there.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int top = b - t - (this.expanded ? this.content.getMeasuredHeight() : 0);
        this.content.layout(0, top, width, top + this.content.getMeasuredHeight());
        int handleLeft = (width - this.handle.getMeasuredWidth()) / 2;
        this.handle.layout(handleLeft, top - this.handle.getMeasuredHeight(),
                handleLeft + this.handle.getMeasuredWidth(), top);
    }
}
