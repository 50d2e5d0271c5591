// Stand-in for the voice skill SDK's payload of an interactive card (one that shows an item the
// user can change, such as a toggle).
package com.oplus.ovoicecommon.bean;

public abstract class InteractionCardPayload extends CardPayload {
    protected final String mItemKey;

    protected InteractionCardPayload(String itemKey, String cardType) {
        super(cardType);
        mItemKey = itemKey;
    }
}
