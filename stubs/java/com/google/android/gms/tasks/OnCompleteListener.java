package com.google.android.gms.tasks;

/** Stand-in for Play services' task completion callback on this machine (see stubs/ in the README). */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
