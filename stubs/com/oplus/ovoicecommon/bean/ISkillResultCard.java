// Stand-in for the voice skill SDK's result card of an interaction.
package com.oplus.ovoicecommon.bean;

public interface ISkillResultCard {
    String getCardType();

    String getPackageName();
}
