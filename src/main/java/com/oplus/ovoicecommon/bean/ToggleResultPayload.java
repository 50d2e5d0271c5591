/*
 * Result-card payload reporting a toggle's item name and resulting on/off value, with card type
 * "ToggleResult".
 */
package com.oplus.ovoicecommon.bean;

public class ToggleResultPayload extends InteractionResultCardPayload {
    private String mItemName;

    private boolean mItemValue;

    public ToggleResultPayload(String itemName) {
        super(itemName, "ToggleResult");
    }
    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
    }

    public boolean getItemValue() {
        return mItemValue;
    }

    public void setItemValue(boolean itemValue) {
        mItemValue = itemValue;
    }

    @Override
    public String toString() {
        // A null item name prints as null; name "wifi" with value false gives {"itemName":"wifi",
        // "itemValue": false}.
        return String.format("{\"itemName\":\"%s\", \"itemValue\": %b}",
                getItemName(), getItemValue());
    }
}
