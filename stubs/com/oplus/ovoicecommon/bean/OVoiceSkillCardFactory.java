// Stand-in for the voice skill SDK's card factory: a text card that the assistant shows and
// speaks.
package com.oplus.ovoicecommon.bean;

public class OVoiceSkillCardFactory {
    public static ISkillCard createTextCard(String displayText, String ttsText) {
        TextPayload payload = new TextPayload();
        payload.setDisplayText(displayText);
        payload.setTtsText(ttsText);
        return new ISkillCard() {
            @Override
            public String getCardType() {
                return payload.getCardType();
            }

            @Override
            public String toString() {
                return String.format("{\"cardType\":\"%s\",\"payload\":%s}", getCardType(), payload);
            }
        };
    }
}
