/*
 * Interaction card payload describing a toggle: item name, on/off value, item text and the texts
 * to display and speak, rendered by toString as a JSON-like string.
 */
package com.oplus.ovoicecommon.bean;

public class TogglePayload extends InteractionCardPayload {
    private String mItemName;

    private boolean mItemValue;

    private String mItemText;

    private String mTtsText;

    private String mDisplayText;

    /**
     * Uses an empty item name, which is handed to the parent constructor together with card type
     * "Toggle".
     */
    public TogglePayload() {
        this("");
    }

    /**
     * The name goes to the parent constructor only; the mItemName field stays null until
     * setItemName is called.
     */
    public TogglePayload(String itemName) {
        super(itemName, "Toggle");
    }

    public String getTtsText() {
        return mTtsText;
    }

    public void setTtsText(String ttsText) {
        mTtsText = ttsText;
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

    public boolean getItemValue() {
        return mItemValue;
    }

    public void setItemValue(boolean itemValue) {
        mItemValue = itemValue;
    }

    public String getDisplayText() {
        return mDisplayText;
    }

    public void setDisplayText(String displayText) {
        mDisplayText = displayText;
    }

    @Override
    public String toString() {
        // Null speech or display text becomes an empty string, but a null item name or text prints
        // as null; e.g. name "wifi", text "Wi-Fi", value true start the output {"itemName":"wifi",
        // "itemText":"Wi-Fi",  "itemValue":true,.
        return String.format("{\"itemName\":\"%s\", \"itemText\":\"%s\",  \"itemValue\":%b,\"ttsText\":\"%s\", \"displayText\":\"%s\"}",
                getItemName(), getItemText(), getItemValue(), getTtsText() == null ? "":getTtsText(),
                    getDisplayText() != null ? getDisplayText() : "");
    }

}
