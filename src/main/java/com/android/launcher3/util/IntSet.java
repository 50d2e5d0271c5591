/*
 * Stores distinct ints in ascending order in an IntArray, using binary search over its live slots
 * to look up, find insertion points and remove. Equality and hashing reduce to the IntArray's,
 * since equal sets hold the same sorted values.
 */
package com.android.launcher3.util;

import java.util.Iterator;

/**
 * A set of ints kept sorted in an {@link IntArray}.
 */
public class IntSet implements Iterable<Integer> {

    final IntArray mArray = new IntArray();

    /** Adds the value unless it is already there. */
    public void add(int value) {
        // A miss returns -(insertion point) - 1, so -index - 1 is the slot that keeps the order:
        // in [2,5], adding 3 gives -2 and inserts at slot 1.
        int index = java.util.Arrays.binarySearch(mArray.mValues, 0, mArray.mSize, value);
        if (index < 0) {
            mArray.add(-index - 1, value);
        }
    }

    public void addAll(IntSet other) {
        for (int i = 0; i < other.size(); i++) {
            add(other.mArray.get(i));
        }
    }

    public void remove(int value) {
        int index = java.util.Arrays.binarySearch(mArray.mValues, 0, mArray.mSize, value);
        if (index >= 0) {
            mArray.removeIndex(index);
        }
    }

    public boolean contains(int value) {
        return java.util.Arrays.binarySearch(mArray.mValues, 0, mArray.mSize, value) >= 0;
    }

    public boolean isEmpty() {
        return mArray.isEmpty();
    }

    public int size() {
        return mArray.size();
    }

    public void clear() {
        mArray.clear();
    }

    /** The values in ascending order. */
    public IntArray getArray() {
        // This is the live backing array, not a copy; any change made through it must keep the
        // values ascending and distinct for the binary searches to work.
        return mArray;
    }

    public static IntSet wrap(IntArray array) {
        IntSet set = new IntSet();
        // Goes through add, so duplicates collapse and the input order does not matter.
        for (int i = 0; i < array.size(); i++) {
            set.add(array.get(i));
        }
        return set;
    }

    public static IntSet wrap(int... array) {
        return wrap(IntArray.wrap(array));
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof IntSet) && ((IntSet) obj).mArray.equals(mArray);
    }

    @Override
    public int hashCode() {
        return mArray.hashCode();
    }

    @Override
    public Iterator<Integer> iterator() {
        return mArray.iterator();
    }

    @Override
    public String toString() {
        return "IntSet{" + mArray.toConcatString() + "}";
    }
}
