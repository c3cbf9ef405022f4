package com.google.android.gms.tasks;

/** Stand-in for Play services' task failure callback on this machine (see stubs/ in the README). */
public interface OnFailureListener {
    void onFailure(Exception e);
}
