/*
 * Plain holder for one toggle item's name, on/off value and item text plus the texts to display
 * and speak, usable wherever an IPayloadParameter is expected.
 */
package com.oplus.ovoicecommon.bean;

public class ToggleParameter implements IPayloadParameter {
    private String mItemName;

    private boolean mItemValue;

    private String mItemText;

    private String mTtsText;

    private String mDisplayText;

    /**
     * Leaves the speech text as an empty string rather than null.
     */
    public ToggleParameter(String itemName, String itemText, boolean itemValue, String displayText) {
        this(itemName, itemText, itemValue, displayText, "");
    }

    /**
     * Argument order differs from field order: item text comes before the boolean value and
     * display text before speech text, so two swapped string arguments still compile but land in
     * the wrong fields.
     */
    public ToggleParameter(String itemName, String itemText,boolean itemValue, String displayText, String ttsText) {
        mItemName = itemName;
        mDisplayText = displayText;
        mTtsText = ttsText;
        mItemValue = itemValue;
        mItemText = itemText;
    }

    public String getTtsText() {
        return mTtsText;
    }

    public void setTtsText(String ttsText) {
        mTtsText = ttsText;
    }

    public String getDisplayText() {
        return mDisplayText;
    }

    public void setDisplayText(String displayText) {
        mDisplayText = displayText;
    }

    public String getItemText() {
        return mItemText;
    }

    public void setItemText(String itemText) {
        mItemText = itemText;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
    }

    /**
     * Plain getter for the stored on/off state; it defaults to false only if a constructor is
     * bypassed, since both constructors set it.
     */
    public boolean getItemValue() {
        return mItemValue;
    }

    public void setItemValue(boolean itemValue) {
        mItemValue = itemValue;
    }

}
