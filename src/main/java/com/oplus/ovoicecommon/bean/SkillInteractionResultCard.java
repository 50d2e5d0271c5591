/*
 * Wraps a typed result payload as a card whose type and package name are read from that payload's
 * fields.
 */
package com.oplus.ovoicecommon.bean;

public class SkillInteractionResultCard<T extends InteractionResultCardPayload> implements ISkillResultCard {


    private T mPayload;

    @Override
    public String getCardType() {
        return mPayload.mCardType;
    }

    @Override
    public String getPackageName() {
        return mPayload.mPackageName;
    }

    public T getPayload() {
        return mPayload;
    }

    public void setPayload(T payload) {
        mPayload = payload;
    }

    public String toString() {
        // Needs a payload set first; a null payload throws NullPointerException here, as in the
        // two getters above.
        return String.format("{\"cardType\":\"%s\", \"packageName\":\"%s\",\"payload\":%s}", getCardType(), getPackageName(), getPayload().toString());
    }

}
