// Stand-in for Play Core's OnFailureListener (the Play Store is not here).
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
