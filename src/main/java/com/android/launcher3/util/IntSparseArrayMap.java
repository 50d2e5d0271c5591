/*
 * Adds map-style helpers and value iteration to the platform SparseArray, walking values by index
 * from 0 to size() - 1, which follows ascending key order.
 */
package com.android.launcher3.util;

import android.util.SparseArray;

import java.util.Iterator;

/**
 * A {@link SparseArray} that can be iterated over its values.
 */
public class IntSparseArrayMap<E> extends SparseArray<E> implements Iterable<E> {

    public boolean containsKey(int key) {
        return indexOfKey(key) >= 0;
    }

    public boolean isEmpty() {
        return size() <= 0;
    }

    @Override
    public IntSparseArrayMap<E> clone() {
        return (IntSparseArrayMap<E>) super.clone();
    }

    @Override
    public Iterator<E> iterator() {
        return new ValueIterator();
    }

    class ValueIterator implements Iterator<E> {

        private int mNextIndex = 0;

        @Override
        public boolean hasNext() {
            return mNextIndex < size();
        }

        @Override
        public E next() {
            return valueAt(mNextIndex++);
        }

        @Override
        public void remove() {
            // Steps back to the value that next just returned and removes it, so the next call
            // reads the entry that shifted into its index.
            removeAt(--mNextIndex);
        }
    }
}
