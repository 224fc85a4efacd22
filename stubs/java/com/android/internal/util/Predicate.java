// Stand-in for the hidden platform interface Fresco 1.3.0 loads (missing from android-all 15).
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
