// Stand-in for the voice skill SDK's session: one action the user asked for, which the skill
// completes, with or without a card for the assistant to show and speak.
package com.oplus.ovoiceskillservice;

import com.oplus.ovoicecommon.bean.ISkillCard;

public interface ISkillSession {
    String getActionID();

    void completeAction();

    void completeAction(int resultCode, ISkillCard card);
}
