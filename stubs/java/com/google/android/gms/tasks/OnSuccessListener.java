package com.google.android.gms.tasks;

/** Stand-in for Play services' task success callback on this machine (see stubs/ in the README). */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
