// Stand-in for the voice skill SDK's card: what a skill answers the assistant with, as the JSON
// that its toString gives.
package com.oplus.ovoicecommon.bean;

public interface ISkillCard {
    String getCardType();
}
