// Stand-in for Play services' Task (com.google.android.gms:play-services-tasks), for compiling the
// other stand-ins only: that package is an AAR, which this plain jar module cannot compile against.
// 001_com unzips the served AAR into its classes, which come first on every class path there.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
