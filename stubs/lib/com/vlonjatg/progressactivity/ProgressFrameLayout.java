// Stand-in for progress-activity's ProgressFrameLayout: no registry here serves the library.
// A FrameLayout whose own (XML) children are the content; loading, empty and error states are
// views built in code that replace the content while they show.
package com.vlonjatg.progressactivity;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.WeakHashMap;

public class ProgressFrameLayout extends FrameLayout {

    /** The view of the state shown instead of the content, or null while the content shows. */
    private View stateView;
    /** Visibility each content child had when a state hid it, given back by showContent(). */
    private final WeakHashMap<View, Integer> contentVisibility = new WeakHashMap<>();

    public ProgressFrameLayout(Context context) {
        super(context);
    }

    /**
     * The attributes are passed to FrameLayout only, and the progress-activity styling attributes
     * are never read, so every state uses the fixed sizes and colours set below, unlike the
     * library, which styles its states from those attributes.
     */
    public ProgressFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showContent() {
        setState(null);
    }

    public void showLoading() {
        ProgressBar progressBar = new ProgressBar(getContext());
        FrameLayout wrapper = new FrameLayout(getContext());
        wrapper.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setState(wrapper);
    }

    public void showEmpty(Drawable emptyImageDrawable, String emptyTextTitle, String emptyTextContent) {
        setState(messageView(emptyImageDrawable, emptyTextTitle, emptyTextContent));
    }

    public void showError(Drawable errorImageDrawable, String errorTextTitle, String errorTextContent,
                          String errorButtonText, View.OnClickListener onClickListener) {
        LinearLayout view = messageView(errorImageDrawable, errorTextTitle, errorTextContent);
        Button button = new Button(getContext());
        button.setText(errorButtonText);
        button.setOnClickListener(onClickListener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(16);
        view.addView(button, params);
        setState(view);
    }

    private LinearLayout messageView(Drawable image, String title, String description) {
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(24), dp(24), dp(24), dp(24));
        if (image != null) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(image);
            imageView.setAdjustViewBounds(true);
            imageView.setMaxWidth(dp(108));
            imageView.setMaxHeight(dp(108));
            view.addView(imageView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        view.addView(text(title, 18, 0xDE000000, true));
        view.addView(text(description, 14, 0x8A000000, false));
        return view;
    }

    private TextView text(String value, int sizeSp, int color, boolean bold) {
        TextView textView = new TextView(getContext());
        textView.setText(value);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        if (bold) textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setPadding(0, dp(8), 0, 0);
        return textView;
    }

    private void setState(View newStateView) {
        if (stateView != null) {
            removeView(stateView);
        } else if (newStateView != null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                contentVisibility.put(child, child.getVisibility());
                child.setVisibility(GONE);
            }
        }
        stateView = newStateView;
        if (newStateView != null) {
            addView(newStateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Integer visibility = contentVisibility.remove(child);
                if (visibility != null) child.setVisibility(visibility);
            }
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
