// Stand-in for Play services' OnFailureListener (play-services-tasks, an AAR), for compiling the
// other stand-ins only; 001_com runs with the served classes.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
