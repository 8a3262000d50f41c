// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout): no registry here serves the
// library. A FrameLayout whose first child is the secondary layout and second the main layout
// drawn over it; a horizontal drag on the main layout slides it aside to reveal the secondary
// one. The side is where the secondary layout lies (its layout_gravity): the main layout moves
// away from it; one centred or filling the width is revealed on the right.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    private final int touchSlop;
    private boolean opened;
    private float downX;
    private float downY;
    private float downTranslation;
    private boolean dragging;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void open(boolean animation) {
        opened = true;
        moveMainTo(openTranslation(), animation);
    }

    public void close(boolean animation) {
        opened = false;
        moveMainTo(0f, animation);
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View main = mainView();
        if (main != null) main.setTranslationX(opened ? openTranslation() : 0f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View main = mainView();
        if (main == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                float open = openTranslation();
                float translation = downTranslation + event.getX() - downX;
                main.setTranslationX(Math.max(Math.min(translation, Math.max(open, 0f)), Math.min(open, 0f)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (Math.abs(main.getTranslationX()) > Math.abs(openTranslation()) / 2) open(true);
                else close(true);
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        dragging = false;
        View main = mainView();
        downTranslation = main == null ? 0f : main.getTranslationX();
    }

    private void moveMainTo(float translation, boolean animation) {
        View main = mainView();
        if (main == null) return;
        main.animate().cancel();
        if (animation) main.animate().translationX(translation);
        else main.setTranslationX(translation);
    }

    /** Main layout's offset when open: the secondary layout's width, towards the side away from it. */
    private float openTranslation() {
        View secondary = getChildCount() > 1 ? getChildAt(0) : null;
        if (secondary == null) return 0f;
        boolean left = secondary.getLeft() + secondary.getWidth() / 2 < getWidth() / 2;
        return left ? secondary.getWidth() : -secondary.getWidth();
    }

    private View mainView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }
}
