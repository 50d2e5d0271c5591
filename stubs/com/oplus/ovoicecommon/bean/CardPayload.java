// Stand-in for the voice skill SDK's card payload base: the kind of card the assistant shows.
package com.oplus.ovoicecommon.bean;

public abstract class CardPayload {
    protected final String mCardType;

    protected CardPayload(String cardType) {
        mCardType = cardType;
    }

    public String getCardType() {
        return mCardType;
    }
}
