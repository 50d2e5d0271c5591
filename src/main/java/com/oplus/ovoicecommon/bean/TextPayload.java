/*
 * Adds display text to the speech payload and uses card type "PlanText"; toString emits both, e.g.
 * tts "hi" and display "Hi" give {"ttsText":"hi", "displayText":"Hi"}.
 */
package com.oplus.ovoicecommon.bean;

public class TextPayload extends TTSPayload {
    private String mDisplayText;

    public TextPayload() {
        super("PlanText");
    }

    protected TextPayload(String displayText) {
        super(displayText);
    }

    public String getDisplayText() {
        return mDisplayText;
    }

    public void setDisplayText(String displayText) {
        mDisplayText = displayText;
    }
    @Override
    public String toString() {
        return String.format("{\"ttsText\":\"%s\", \"displayText\":\"%s\"}", getTtsText(), getDisplayText());
    }
}
