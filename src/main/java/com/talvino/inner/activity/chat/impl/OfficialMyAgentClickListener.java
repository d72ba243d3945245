/*
 * Callback contract that asks a view to show a loading dialog.
 */
package com.talvino.inner.activity.chat.impl;

public interface OfficialMyAgentClickListener
{
    public void showLoadingDialogView();
}
