/*
 * Keeps ints in a plain int[] whose first mSize slots are live, so values are boxed only through
 * the iterator. Inserts grow the buffer through ensureCapacity and shift the tail right with
 * System.arraycopy, and removals shift it back. Equality, hashing, copying and the string forms
 * look only at the live slots, and fromConcatString reads back what toConcatString writes.
 */
package com.android.launcher3.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * A growable list of ints, without boxing.
 */
public class IntArray implements Cloneable, Iterable<Integer> {

    private static final int MIN_CAPACITY_INCREMENT = 12;

    protected int[] mValues;
    protected int mSize;

    /**
     * Takes the given array as the buffer without copying it, so wrap and fromConcatString hand
     * their array over as is.
     */
    private IntArray(int[] array, int size) {
        mValues = array;
        mSize = size;
    }

    public IntArray() {
        this(10);
    }

    public IntArray(int initialCapacity) {
        mValues = new int[initialCapacity];
        mSize = 0;
    }

    public static IntArray wrap(int... array) {
        return new IntArray(array, array.length);
    }

    public void add(int value) {
        add(mSize, value);
    }

    /**
     * Inserts at index, which must lie from 0 to mSize, and shifts later values right by one after
     * capacity is ensured. Example: [4,7] with add(1, 5) moves 7 to slot 2 and gives [4,5,7].
     */
    public void add(int index, int value) {
        ensureCapacity(1);
        int rightSegment = mSize - index;
        mSize++;
        if (rightSegment != 0) {
            System.arraycopy(mValues, index, mValues, index + 1, rightSegment);
        }
        mValues[index] = value;
    }

    public void addAll(IntArray values) {
        final int count = values.mSize;
        ensureCapacity(count);
        System.arraycopy(values.mValues, 0, mValues, mSize, count);
        mSize += count;
    }

    public void set(int index, int value) {
        checkIndex(index);
        mValues[index] = value;
    }

    public int get(int index) {
        checkIndex(index);
        return mValues[index];
    }

    public boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    public int indexOf(int value) {
        for (int i = 0; i < mSize; i++) {
            if (mValues[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public void removeIndex(int index) {
        checkIndex(index);
        // Shifts every value after index one slot left over the removed one; for the last index
        // the copy length is zero.
        System.arraycopy(mValues, index + 1, mValues, index, mSize - index - 1);
        mSize--;
    }

    public void removeValue(int value) {
        int index = indexOf(value);
        if (index >= 0) {
            removeIndex(index);
        }
    }

    /** Removes every value that the given array holds. */
    public void removeAllValues(IntArray values) {
        // Each entry removes only the first occurrence of its value, so a duplicate entry removes
        // one more copy.
        for (int i = 0; i < values.size(); i++) {
            removeValue(values.get(i));
        }
    }

    public boolean isEmpty() {
        return mSize == 0;
    }

    public int size() {
        return mSize;
    }

    public void clear() {
        mSize = 0;
    }

    public int[] toArray() {
        return mSize == 0 ? new int[0] : Arrays.copyOf(mValues, mSize);
    }

    /** Returns the values joined by commas, e.g. "1,2,3". */
    public String toConcatString() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < mSize; i++) {
            if (i > 0) {
                b.append(",");
            }
            b.append(mValues[i]);
        }
        return b.toString();
    }

    /** Reads back a string made by {@link #toConcatString()}. */
    public static IntArray fromConcatString(String concatString) {
        // Tokens are trimmed and parsed with Integer.parseInt, which throws NumberFormatException
        // on a non-number; a string with no tokens yields an empty array.
        StringTokenizer tokenizer = new StringTokenizer(concatString, ",");
        int[] array = new int[tokenizer.countTokens()];
        int count = 0;
        while (tokenizer.hasMoreTokens()) {
            array[count++] = Integer.parseInt(tokenizer.nextToken().trim());
        }
        return new IntArray(array, array.length);
    }

    public void sort() {
        Arrays.sort(mValues, 0, mSize);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof IntArray) {
            IntArray arr = (IntArray) obj;
            if (mSize == arr.mSize) {
                for (int i = 0; i < mSize; i++) {
                    if (arr.mValues[i] != mValues[i]) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same 31-based formula as Arrays.hashCode over the live slots, so arrays equal by equals
        // share a hash.
        int result = 1;
        for (int i = 0; i < mSize; i++) {
            result = 31 * result + mValues[i];
        }
        return result;
    }

    @Override
    public IntArray clone() {
        // Copies only the live values, and at least one slot, into a new buffer so the clone and
        // this array change independently.
        return new IntArray(Arrays.copyOf(mValues, Math.max(mSize, 1)), mSize);
    }

    @Override
    public String toString() {
        return "IntArray [" + toConcatString() + "]";
    }

    @Override
    public Iterator<Integer> iterator() {
        return new Iterator<Integer>() {
            private int mNextIndex = 0;

            @Override
            public boolean hasNext() {
                return mNextIndex < size();
            }

            @Override
            public Integer next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return get(mNextIndex++);
            }

            @Override
            public void remove() {
                // Steps back to the element that next just returned and removes it, so the
                // following next reads the value that shifted into that slot.
                removeIndex(--mNextIndex);
            }
        };
    }

    private void ensureCapacity(int count) {
        final int requestedSize = mSize + count;
        // Grows once the request reaches the current length, adding the larger of 12 and half the
        // size. Example: size 9 in a length-10 buffer, adding one asks for 10, so the buffer
        // becomes 10 + max(12, 4) = 22.
        if (requestedSize >= mValues.length) {
            final int newSize = requestedSize + Math.max(MIN_CAPACITY_INCREMENT, mSize >> 1);
            mValues = Arrays.copyOf(mValues, newSize);
        }
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= mSize) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }
}
