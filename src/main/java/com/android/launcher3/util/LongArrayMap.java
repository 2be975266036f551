package com.android.launcher3.util;

import android.util.LongSparseArray;

/**
 * A map from long keys (ids) to values.
 */
public class LongArrayMap<E> extends LongSparseArray<E> {
}
