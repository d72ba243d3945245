/*
 * Updates one conversation, keyed by type plus target id, and records whether its window is open.
 */
package com.zennoza.tm.tminner.mtcore;

public interface IMidUpdateConversation {
    boolean updateConversation(int conversationType, String targetUniqueId);
    void setConversationWindowOpen(Integer conversationType, String targetUniqueId, boolean isOpen);
}
