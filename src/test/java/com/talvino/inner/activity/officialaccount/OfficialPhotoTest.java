/*
 * Builds an official-account message whose meta maps the label [notice] to a JSON description of
 * type 10 holding a picture URL and a nickname, and adds it to the server store before signing in
 * as alice. The test then opens that account's screen and searches the message list's rows for a
 * text line that contains the nickname. It clicks the first ClickableSpan in that text and starts
 * the activity the account screen launched. Finally it checks that the photo viewer's pager holds
 * one page whose entry carries the same URL.
 */
package com.talvino.inner.activity.officialaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.ShowPhotoActivity;
import com.talvino.inner.view.internal.PullToRefreshListView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Store;

/** A picture label in the official account's message opens the photo viewer on that picture. */
@RunWith(RobolectricTestRunner.class)
public class OfficialPhotoTest {
    @ClassRule public static final TestRule SERVER = AppHarness.SERVER;

    @Test
    public void pictureLabelOpensThePhotoViewer() throws Exception {
        // The picture URL points at the harness server's own HTTP port, and it is the value the
        // viewer's first path must return in the last assertion.
        String url = "http://127.0.0.1:" + AppHarness.server().getHttpPort() + "/notice.png";
        JSONObject label = new JSONObject();
        label.put("type", 10);
        label.put("url", url);
        label.put("nickName", "the notice");
        JSONObject links = new JSONObject();
        // linkDesc is the JSON string of an object keyed by the bracketed label, whose value is
        // itself a JSON string; the label inside m.msg must match this key exactly.
        links.put("[notice]", label.toJSONString());
        JSONObject meta = new JSONObject();
        meta.put("linkDesc", links.toJSONString());
        // the account's message to alice, waiting on the server when she signs in
        Store store = AppHarness.server().getStore();
        // The store is locked while the message is added and the conversation is touched, so both
        // changes are made together under the store's monitor.
        synchronized (store) {
            Store.Msg m = new Store.Msg();
            m.kind = Messages.RecentContactType.OFFICIAL_ACCOUNT.getNumber();
            m.officialId = "30001";
            m.svrMsgId = m.sendId = "o-notice";
            m.from = "30001";
            m.to = "10001";
            m.msg = "Read [notice] today";
            m.meta = meta.toJSONString();
            m.timestamp = System.currentTimeMillis();
            store.messages.add(m);
            store.touchConversation("10001", m.kind, "30001", m.timestamp);
        }
        Activity main = AppHarness.startAndLogin("alice");
        OfficialAccountActivity account = OfficialAccountScreensTest.openAccount(main);
        ListView list = ((PullToRefreshListView) account.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // A one-slot array lets the lambda assign the found view, since a local referenced in a
        // lambda must be effectively final; if several rows match, the last one is kept.
        TextView[] text = new TextView[1];
        AppHarness.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                ViewGroup lines = list.getChildAt(i).findViewById(R.id.official_msg_content_lin);
                if (lines != null && lines.getChildCount() > 0 && ((TextView) lines.getChildAt(0)).getText().toString().contains("the notice")) {
                    text[0] = (TextView) lines.getChildAt(0);
                }
            }
            return text[0] != null;
        });

        Spanned shown = (Spanned) text[0].getText();
        // Only the first span is clicked, so the picture label must be the first clickable span in
        // the shown text.
        shown.getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(text[0]);

        ShowPhotoActivity photo = (ShowPhotoActivity) AppHarness.start(shadowOf(account).getNextStartedActivity());
        assertEquals(1, ((ViewPager) photo.findViewById(R.id.vp_show)).getAdapter().getCount());
        assertEquals(url, photo.paths.get(0).getSeverMsgId());
    }
}
