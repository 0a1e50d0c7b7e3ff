// Stand-in for Play services' TaskCompletionSource (play-services-tasks, an AAR), for compiling
// the other stand-ins only; 001_com runs with the served classes. Like the served one, it hands
// the result to each success listener on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;

    private final Task<TResult> task = new Task<TResult>() {
        @Override
        public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
            synchronized (listeners) {
                if (complete) main.post(() -> listener.onSuccess(result));
                else listeners.add(listener);
            }
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(OnFailureListener listener) {
            // Completed only by setResult: no failure to hand on.
            return this;
        }
    };

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult value) {
        synchronized (listeners) {
            result = value;
            complete = true;
            for (OnSuccessListener<? super TResult> listener : listeners) main.post(() -> listener.onSuccess(value));
            listeners.clear();
        }
    }
}
