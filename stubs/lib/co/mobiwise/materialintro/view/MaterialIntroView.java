// Stand-in for MaterialIntroView (co.mobiwise.materialintro): no registry here serves the library.
// Plain: a semi-transparent overlay with the info text beside the target, added to the activity's
// decor view after the delay, once per usage id (shown ids are kept in SharedPreferences); a tap
// dismisses it. No focus shape, dot or icon is drawn.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

public class MaterialIntroView extends FrameLayout {

    static final String PREFERENCES = "material_intro_preferences";

    private final TextView infoTextView;
    private View targetView;
    private String usageId;
    private int delayMillis;
    private boolean fadeAnimation;
    private boolean performClick;

    public MaterialIntroView(Context context) {
        super(context);
        setBackgroundColor(0xB3000000);
        setClickable(true);
        infoTextView = new TextView(context);
        infoTextView.setTextColor(0xFFFFFFFF);
        infoTextView.setGravity(Gravity.CENTER);
        int padding = dp(24);
        infoTextView.setPadding(padding, padding, padding, padding);
        setOnClickListener(v -> dismiss());
    }

    private void show(final Activity activity) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (activity.isFinishing()) return;
            SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            if (usageId != null) {
                if (preferences.getBoolean(usageId, false)) return;
                preferences.edit().putBoolean(usageId, true).apply();
            }
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            addView(infoTextView, textParams(decorView));
            decorView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (fadeAnimation) {
                setAlpha(0f);
                animate().alpha(1f);
            }
        }, delayMillis);
    }

    /** Below the target when it lies in the upper half of the screen, else above it. */
    private LayoutParams textParams(View decorView) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        if (targetView == null || targetView.getHeight() == 0) return params;
        int[] location = new int[2];
        targetView.getLocationInWindow(location);
        int height = decorView.getHeight();
        if (location[1] + targetView.getHeight() / 2 < height / 2) {
            params.gravity = Gravity.TOP;
            params.topMargin = location[1] + targetView.getHeight();
        } else {
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = height - location[1];
        }
        return params;
    }

    public void dismiss() {
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return;
        if (fadeAnimation) {
            animate().alpha(0f).withEndAction(() -> parent.removeView(this));
        } else {
            parent.removeView(this);
        }
        if (performClick && targetView != null) targetView.performClick();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialIntroView materialIntroView;

        public Builder(Activity activity) {
            this.activity = activity;
            materialIntroView = new MaterialIntroView(activity);
        }

        /** Accepted for the call chain; this stand-in draws no dot. */
        public Builder enableDotAnimation(boolean isDotAnimationEnabled) {
            return this;
        }

        /** Accepted for the call chain; this stand-in draws no icon. */
        public Builder enableIcon(boolean isIconEnabled) {
            return this;
        }

        /** Accepted for the call chain; this stand-in draws no focus shape. */
        public Builder setFocusGravity(FocusGravity focusGravity) {
            return this;
        }

        /** Accepted for the call chain; this stand-in draws no focus shape. */
        public Builder setFocusType(Focus focusType) {
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            materialIntroView.delayMillis = delayMillis;
            return this;
        }

        public Builder enableFadeAnimation(boolean isFadeAnimationEnabled) {
            materialIntroView.fadeAnimation = isFadeAnimationEnabled;
            return this;
        }

        /** When true, the tap that dismisses the overlay also clicks the target. */
        public Builder performClick(boolean isPerformClick) {
            materialIntroView.performClick = isPerformClick;
            return this;
        }

        public Builder setInfoText(CharSequence infoText) {
            materialIntroView.infoTextView.setText(infoText);
            return this;
        }

        public Builder setTarget(View view) {
            materialIntroView.targetView = view;
            return this;
        }

        public Builder setInfoTextSize(int textSize) {
            materialIntroView.infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            return this;
        }

        public Builder setUsageId(String materialIntroViewId) {
            materialIntroView.usageId = materialIntroViewId;
            return this;
        }

        public MaterialIntroView show() {
            materialIntroView.show(activity);
            return materialIntroView;
        }
    }
}
