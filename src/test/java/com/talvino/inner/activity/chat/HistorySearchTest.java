package com.talvino.inner.activity.chat;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.MainActivity;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.RawClient;

/** alice searches her chat with bob from its settings: a word she never wrote is reported missing, a word of a text she sent finds it, and the result opens the chat from that text on. */
@RunWith(RobolectricTestRunner.class)
public class HistorySearchTest extends ChatScreens {
    @Test
    public void historySearchFindsASentTextOpensTheChatThereAndSaysWhenNothingMatches() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        try (RawClient bob = AppHarness.other("bob")) {
            ChatListActivity chat = chatFrom(main, bob, "Bobby", "what was the budget");
            send(chat, "the budget is 42k");
            received(bob);
            for (int i = 1; i <= 20; i++) {
                say(bob, "10001", "noted " + i);
            }
            // the 22 messages under the list's pull-to-refresh header row
            until(() -> messages(chat).getCount() - messages(chat).getHeaderViewsCount() == 22);

            RecorderSearchNewActivity search = search(chat, "zebra");
            TextView hint = search.findViewById(R.id.tv_search_empty_hint);
            until(() -> hint.isShown() && "没有找到“zebra”相关结果".contentEquals(hint.getText()));

            ((EditText) search.findViewById(R.id.et_search)).setText("42K");
            RecyclerView results = search.findViewById(R.id.rc_search_content);
            until(() -> results.getChildCount() == 1 && shownText(results.getChildAt(0)).contains("the budget is 42k"));

            // the text is older than the twenty the chat loads first: the chat opened from the result loads from it on
            results.getChildAt(0).performClick();
            ChatListActivity found = start(search, ChatListActivity.class);
            until(() -> {
                ListView list = messages(found);
                for (int i = 0; i < list.getCount(); i++) {
                    if (list.getItemAtPosition(i) instanceof MessageInfo) {
                        return "the budget is 42k".equals(((MessageInfo) list.getItemAtPosition(i)).getMessage());
                    }
                }
                return false;
            });
        }
    }
}
