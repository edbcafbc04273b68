/*
 * Declares toasts of short or long duration showing the given text.
 */
package com.pridelio.android.commons;

/**
 * TOAST DELEGATE
 */
public interface IHUDDelegate {
    void toastShort(String text);

    void toastLong(String text);
}
