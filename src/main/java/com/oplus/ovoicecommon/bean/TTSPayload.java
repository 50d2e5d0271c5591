/*
 * Card payload holding text to speak; the public constructor fixes the card type as "TTS", while
 * subclasses pass their own type through the protected one.
 */
package com.oplus.ovoicecommon.bean;

public class TTSPayload extends CardPayload{
    private String mTtsText;

    public TTSPayload() {
        super("TTS");
    }

    protected TTSPayload(String cardType) {
        super(cardType);
    }

    public String getTtsText() {
        return mTtsText;
    }

    public void setTtsText(String ttsText) {
        mTtsText = ttsText;
    }

    @Override
    public String toString() {
        return String.format("{\"ttsText\":\"%s\"}", mTtsText);
    }
}
