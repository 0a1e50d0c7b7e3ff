// Stand-in for Play services' OnSuccessListener (play-services-tasks, an AAR), for compiling the
// other stand-ins only; 001_com runs with the served classes.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
