// Stand-in for Play Core's tasks API (needs the Play Store app): called when a Task succeeds.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
