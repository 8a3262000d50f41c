// Stand-in for Play Core's OnSuccessListener (the Play Store is not here).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
