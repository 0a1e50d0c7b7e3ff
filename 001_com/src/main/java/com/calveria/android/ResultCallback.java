/*
 * Declares a two-way outcome listener: onSuccess takes a value of type T, and onFailure takes a
 * ShieldException.
 */
package com.calveria.android;

public interface ResultCallback<T> {
    void onSuccess(T value);

    void onFailure(ShieldException error);
}
