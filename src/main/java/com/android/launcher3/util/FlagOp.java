/*
 * Treats a flag change as a value: NO_OP returns the flags unchanged, addFlag sets bits and
 * removeFlag clears them.
 */
package com.android.launcher3.util;

/**
 * An operation on a set of flags: adds or removes some.
 */
public abstract class FlagOp {

    public static FlagOp NO_OP = new FlagOp() {};

    /**
     * Private, so only the instances made in this class exist.
     */
    private FlagOp() {}

    public int apply(int flags) {
        return flags;
    }

    public static FlagOp addFlag(int flag) {
        return new FlagOp() {
            @Override
            public int apply(int flags) {
                return flags | flag;
            }
        };
    }

    public static FlagOp removeFlag(int flag) {
        return new FlagOp() {
            @Override
            public int apply(int flags) {
                // Removing 0b0010 from 0b0111 gives 0b0101.
                return flags & ~flag;
            }
        };
    }
}
