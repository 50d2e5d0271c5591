/*
 * Toggle bar item that additionally holds a class name string, stored and returned unchanged
 * through its setter and getter.
 */
package com.oppo.launcher.toggleBar.item;

public class ToggleBarEffectItem extends ToggleBarItem {
    private String mClassName;

    public void setClassName(String className) {
        mClassName = className;
    }

    public String getClassName() {
        return mClassName;
    }

}
