// Stand-in for the voice skill SDK's marker of a card payload's parameters.
package com.oplus.ovoicecommon.bean;

public interface IPayloadParameter {
}
