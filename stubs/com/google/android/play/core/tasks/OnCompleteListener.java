package com.google.android.play.core.tasks;

/**
 * Stand-in for play-core 1.x (not served by any registry): called when a Task completes.
 */
public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
