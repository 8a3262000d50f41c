// Stand-in for the Facebook SDK's ShareDialog: Facebook is not reachable here. show() posts the
// content and reports success (a Sharer.Result with a new post id) to the callback registered for
// this dialog: on the main looper the result goes to the showing activity's onActivityResult, as if
// the share activity had returned at once; the activity hands it to its CallbackManager. Content
// with no photo or link is an error. Shown contents are kept in `shown` so a run can see what was
// shared.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhotoContent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class ShareDialog {
    public static final int SHARE_REQUEST_CODE = 64207;
    public static final List<ShareContent> shown = Collections.synchronizedList(new ArrayList<ShareContent>());
    private static final AtomicLong nextPost = new AtomicLong(1);

    public enum Mode { AUTOMATIC, NATIVE, WEB, FEED }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public ShareDialog(Fragment fragment) {
        this.activity = fragment.getActivity();
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerHandler(SHARE_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) callback.onCancel();
            else if (data.hasExtra("error")) callback.onError(new FacebookException(data.getStringExtra("error")));
            else callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
        });
    }

    public boolean canShow(ShareContent content) {
        return content instanceof SharePhotoContent && !((SharePhotoContent) content).getPhotos().isEmpty();
    }

    public void show(ShareContent content) {
        show(content, Mode.AUTOMATIC);
    }

    public void show(ShareContent content, Mode mode) {
        final Intent result = new Intent();
        if (canShow(content)) {
            shown.add(content);
            AccessToken token = AccessToken.getCurrentAccessToken();
            result.putExtra("post_id", (token != null ? token.getUserId() : "0") + "_" + nextPost.getAndIncrement());
        } else {
            result.putExtra("error", "Nothing to share");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onResult.setAccessible(true);
                onResult.invoke(activity, SHARE_REQUEST_CODE, Activity.RESULT_OK, result);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
