// Stand-in for Play Core's tasks API (needs the Play Store app): called when a Task completes.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
