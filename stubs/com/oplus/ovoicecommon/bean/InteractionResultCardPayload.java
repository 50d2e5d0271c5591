// Stand-in for the voice skill SDK's payload of an interaction's result card: its card type and
// the package that answered.
package com.oplus.ovoicecommon.bean;

public abstract class InteractionResultCardPayload {
    protected String mCardType;
    protected String mPackageName;
    protected final String mItemKey;

    protected InteractionResultCardPayload(String itemKey, String cardType) {
        mItemKey = itemKey;
        mCardType = cardType;
    }
}
