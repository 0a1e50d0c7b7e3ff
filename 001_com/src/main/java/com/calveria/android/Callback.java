/*
 * Declares a listener with one method that is handed a Result of type T.
 */
package com.calveria.android;

public interface Callback<T> {
    void onCallback(Result<T> result);
}
