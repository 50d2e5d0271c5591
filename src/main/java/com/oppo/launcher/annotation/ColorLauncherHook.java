package com.oppo.launcher.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Code customised by the vendor carries a ColorLauncherHook label, through it
 * you can know why the code was customised.
 */
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD,
        ElementType.CONSTRUCTOR, ElementType.LOCAL_VARIABLE})
@Retention(RetentionPolicy.SOURCE)
public @interface ColorLauncherHook {
    // Retention is SOURCE, so the compiler drops the label and nothing can read it at runtime; it
    // only marks the source for readers. Leaving out level means CHANGE_ACCESS.
    HookType[] level() default HookType.CHANGE_ACCESS;

    String[] note() default {}; // externe information to hightlight the change

    /**
     * LOWLEVEL<br>
     * CHANGE_ACCESS: the access of a class param or method was changed
     * CHANGE_CODE: some code is replaced/added to change android native's logic or optimize
     * CHANGE_BASE_CLASS: the base class of a class was changed
     * CHANGE_RETURN_TYPE: the return type of a method was changed
     * CHANGE_CONSTANT: default constant value was changed
     * CHANGE_COVERITY_ERROR: modify the sourcecode for coverity errors.<br>
     * HIGHLEVEL<br>
     * NEW_FIELD: new field added
     * NEW_METHOD: new method added
     * NEW_CLASS: we add this class in our new implementation
     * NEW_INTERFACE_METHOD: we add interface method in our new implementation<br>
     * MISC<br>
     * KEEP_WORKSPACE_TABLE: we just put the annotation on the file without any change
     * KEEP_ANDROID_SOURCE_CODE: do not change it for safety
     */
    enum HookType {
        // LOW LEVEL
        CHANGE_ACCESS,
        CHANGE_CODE,
        CHANGE_BASE_CLASS,
        CHANGE_CONSTANT,
        CHANGE_RETURN_TYPE,
        CHANGE_COVERITY_ERROR,
        CHANGE_FIND_BUGS,
        // HIGH LEVEL
        NEW_FIELD,
        NEW_METHOD,
        NEW_CLASS,
        NEW_INTERFACE_METHOD,
        // MISC
        KEEP_WORKSPACE_TABLE,
        /**
         * Compiled classes keep none of these values, but renaming one still breaks every source
         * use of it.
         */
        KEEP_ANDROID_SOURCE_CODE,
        ADD_METHOD_PARAM,
        REMOVE_METHOD_PARAM
    }
}
