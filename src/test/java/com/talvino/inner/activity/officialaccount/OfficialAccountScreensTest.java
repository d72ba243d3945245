/*
 * Exercises the seeded official account 30001 on alice's screens against the stub server: menus
 * and a submenu request, the reminder setting, link menus and pages in web views, link handling on
 * an account's page, chat bubbles that survive reopening, and resuming a partial download. Each
 * test signs in through signIn, which waits until the core data holds the account and its menus.
 * It then opens screens through openAccount or by starting hand-built intents through the harness.
 * Effects on the server are checked by polling the stub server's Store with AppHarness.waitFor,
 * and effects on screen by finding views by id.
 */
package com.talvino.inner.activity.officialaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.webview.WebViewActivity;
import com.talvino.inner.view.internal.PullToRefreshListView;
import com.talvino.inner.view.official.OfficialButtonRecyclerView;
import com.talvino.inner.view.header.TMActionBar;
import com.zennoza.tm.tminner.mtcore.MTCoreData;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.Store;

/** The seeded official account (30001, two menus, one quick reply) on alice's screens. */
@RunWith(RobolectricTestRunner.class)
public class OfficialAccountScreensTest {
    /**
     * The same rule is applied both around the whole class and around each test.
     */
    @ClassRule @Rule public static final TestRule SERVER = AppHarness.SERVER;

    /** alice on the main screen, once the core has the account and its menus. */
    private static Activity signIn() throws Exception {
        return AppHarness.session("alice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 10001 is the user id that the other checks in this class read as alice's.
                // Sign-in completes only once the account's info is known and it has at least one
                // menu.
                return MTCoreData.getDefault().findOfficialInfoVmById("10001", "30001") != null
                        && !MTCoreData.getDefault().findOfficialMenus("10001", "30001").isEmpty();
            }
        });
    }

    /** The account's chat, as the contacts tab opens it. */
    static OfficialAccountActivity openAccount(Activity main) throws Exception {
        // These are the extras the contacts tab passes: a chat type of 3, the account id and a
        // name.
        Intent intent = new Intent(main, OfficialAccountActivity.class);
        Bundle bd = new Bundle();
        bd.putInt("official_chat_type_key", 3);
        bd.putString("official_chat_id_key", "30001");
        bd.putString("official_chat_default_name", "Company News");
        intent.putExtras(bd);
        return (OfficialAccountActivity) AppHarness.start(intent);
    }

    /**
     * Collects the menu board's children in screen order; each child is cast to TextView, so any
     * other kind of child would throw ClassCastException.
     */
    private static List<TextView> menus(OfficialAccountActivity account) {
        ViewGroup board = account.findViewById(R.id.menu_board_ll);
        List<TextView> menus = new ArrayList<>();
        for (int i = 0; i < board.getChildCount(); i++) {
            menus.add((TextView) board.getChildAt(i));
        }
        return menus;
    }

    @Test
    public void menusShowAndAMenuClickGetsTheServersReply() throws Exception {
        Activity main = signIn();
        OfficialAccountActivity account = openAccount(main);

        List<TextView> menus = menus(account);
        // The seeded account has exactly these two menus, in this order.
        assertEquals(2, menus.size());
        assertEquals("Latest", menus.get(0).getText().toString());
        assertEquals("Services", menus.get(1).getText().toString());

        // Services has sub-items, so the click opens a popup list instead of a page.
        menus.get(1).performClick();
        PopupWindow sub = shadowOf(account.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) sub.getContentView();
        assertEquals(2, items.getAdapter().getCount());
        // Position and id 1 pick the second of the two sub-items; no view is passed.
        items.performItemClick(null, 1, 1);
        // Asking the server shows a progress dialog, and its closing is taken as the server's
        // reply having arrived.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });
    }

    @Test
    public void reminderSettingReachesTheServerAndPersists() throws Exception {
        Activity main = signIn();
        OfficialAccountActivity account = openAccount(main);
        ((TMActionBar) account.findViewById(R.id.sf_header)).mAction_right.performClick();
        // The header's right action opens the account's settings.
        OfficialSettingActivity setting = (OfficialSettingActivity) AppHarness.next(account);
        ToggleButton quiet = setting.findViewById(R.id.official_remind);
        // The reminder switch starts off, as no setting is stored for alice yet.
        assertFalse(quiet.isChecked());

        quiet.performClick();
        final Store.Official official = AppHarness.server().getStore().officials.get("30001");
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The click sends the setting, and the stub server records it under alice's id.
                return official.userSettings.containsKey("10001");
            }
        });
        // The stored value must be RECEIVE_NOT_NOTIFY, the setting that receives messages without
        // notifying.
        assertEquals(Integer.valueOf(Messages.MessageSetting.RECEIVE_NOT_NOTIFY_VALUE), official.userSettings.get("10001"));

        // Closing and reopening the settings screen shows the switch's state is reloaded, not just
        // kept in the old toggle.
        setting.finish();
        ((TMActionBar) account.findViewById(R.id.sf_header)).mAction_right.performClick();
        setting = (OfficialSettingActivity) AppHarness.next(account);
        assertTrue(((ToggleButton) setting.findViewById(R.id.official_remind)).isChecked());
    }

    @Test
    public void linkMenuOpensItsPageInsteadOfAskingTheServer() throws Exception {
        Activity main = signIn();
        OfficialAccountActivity account = openAccount(main);

        // Latest is a link menu, so the click starts WebViewActivity directly; the intent is
        // captured and then started by hand.
        menus(account).get(0).performClick();
        Intent opened = shadowOf(account).getNextStartedActivity();

        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news/latest", opened.getStringExtra("web_view_url"));
        // the page opens in the web view for the signed-in user
        WebView page = AppHarness.start(opened).findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/news/latest", shadowOf(page).getLastLoadedUrl());
        // The page request carries alice's id in the TalvinoUID header.
        assertEquals("10001", shadowOf(page).getLastAdditionalHttpHeaders().get("TalvinoUID"));
    }

    @Test
    public void pageThatFailsToLoadLeavesOtherSitesSignedIn() throws Exception {
        Activity main = signIn();
        // A cookie for an unrelated site, which must outlive the failure below.
        CookieManager.getInstance().setCookie("http://mail.example/", "session=s-1");
        WebView page = AppHarness.start(new Intent(main, WebViewActivity.class)
                .putExtra("web_view_url", "http://127.0.0.1/news/latest")).findViewById(R.id.webview);

        // Simulates a failed host lookup for the page itself.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", "http://127.0.0.1/news/latest");

        // The check fails if the error handling clears cookies beyond those of the failing page.
        assertEquals("session=s-1", CookieManager.getInstance().getCookie("http://mail.example/"));
    }

    @Test
    public void appLinkOnAnAccountsPageAsksTheServerForItsAddress() throws Exception {
        Activity main = signIn();
        // The stub server's HTTP port, so the page really loads from it.
        String address = "http://127.0.0.1:" + AppHarness.server().getHttpPort() + "/news/1";
        Intent intent = new Intent(main, OfficialWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_view_url", address);
        bundle.putString("web_view_officialId", "30001");
        // The message id becomes part of the key the server records for the used link.
        bundle.putString("web_view_svrMsgId", "m-7");
        intent.putExtras(bundle);
        WebView page = AppHarness.start(intent).findViewById(R.id.webview);
        assertEquals(address, shadowOf(page).getLastLoadedUrl());
        assertEquals("10001", shadowOf(page).getLastAdditionalHttpHeaders().get("TalvinoUID"));

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "focustmapp://linkclick?url=http%3A%2F%2F127.0.0.1%2Fnews%2F2"));
        final Store store = AppHarness.server().getStore();
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (store) {
                    return store.usedLinks.contains("10001/m-7/http://127.0.0.1/news/2");
                }
            }
        });
    }

    @Test
    public void ordinaryLinkOnAnAccountsPageOpensInThePage() throws Exception {
        Activity main = signIn();
        Intent intent = new Intent(main, OfficialWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_view_url", "http://127.0.0.1:" + AppHarness.server().getHttpPort() + "/news/1");
        intent.putExtras(bundle);
        WebView page = AppHarness.start(intent).findViewById(R.id.webview);

        // False means a plain http link loads in the same web view; this page has no account or
        // message extras.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1/news/2"));
    }

    /** Whether the chat, scrolled to its end as a user does, shows text in a row's view of this id (a bubble's text). */
    private static boolean shows(OfficialAccountActivity account, int id, String text) {
        // Jumps to the last row and idles so the list lays out its end. Only rows laid out as
        // children are checked, so a bubble scrolled out of view doesn't count.
        ListView list = ((PullToRefreshListView) account.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        list.setSelection(list.getCount() - 1);
        AppHarness.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View bubble = list.getChildAt(i).findViewById(id);
            // A match needs the view with that id in the row to be shown and its text to be
            // exactly equal.
            if (bubble != null && bubble.isShown() && text.equals(((TextView) bubble).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void ownMessagesAndTheRobotsReplyShowAsBubblesAndStayOnReopen() throws Exception {
        Activity main = signIn();
        final OfficialAccountActivity account = openAccount(main);
        // a typed message, then the quick-reply question the robot answers
        account.findViewById(R.id.official_panel_switch).performClick();
        ((EditText) account.findViewById(R.id.chat_msg_edt)).setText("Hello");
        // Sends the typed Hello, after the panel switch has brought up the text input.
        account.findViewById(R.id.chat_msg_send).performClick();
        final OfficialButtonRecyclerView replies = account.findViewById(R.id.ob_officail_button);
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The seeded account has one quick reply, so the bar must be shown with exactly
                // one button.
                return replies.isShown() && replies.getChildCount() == 1;
            }
        });
        // Sends the quick-reply question, which the robot answers.
        replies.getChildAt(0).performClick();
        final Callable<Boolean> bubbles = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both sent bubbles and the robot's received bubble must be on screen.
                return shows(account, R.id.official_send_content_tv, "Hello")
                        && shows(account, R.id.official_send_content_tv, "Office hours?")
                        && shows(account, R.id.official_receive_content_tv, "9:00 to 18:00, Monday to Friday");
            }
        };
        AppHarness.waitFor(bubbles);

        // Reopening rebuilds the chat from stored history, where Hello and the robot's reply must
        // show again.
        account.finish();
        final OfficialAccountActivity again = openAccount(main);
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(again, R.id.official_send_content_tv, "Hello")
                        && shows(again, R.id.official_receive_content_tv, "9:00 to 18:00, Monday to Friday");
            }
        });
    }

    @Test
    public void aPartFileLeftOnDiskIsDownloadedAgainInFull() throws Exception {
        Activity main = signIn();
        final byte[] data = "quarterly report".getBytes(StandardCharsets.UTF_8);
        Store.StoredFile stored = new Store.StoredFile();
        // The nanoTime suffix gives each run a file id of its own.
        stored.id = "report" + System.nanoTime();
        stored.name = "report.pdf";
        stored.data = data;
        synchronized (AppHarness.server().getStore()) {
            AppHarness.server().getStore().files.put(stored.id, stored);
        }
        // The part file's name is the file id directly followed by the file name, with no
        // separator.
        final File part = new File(Environment.getExternalStorageDirectory(),
                "Focus/inner/officialDownload/" + stored.id + "report.pdf");
        part.getParentFile().mkdirs();
        // Leaves the first 9 of the 16 bytes on disk, as a download cut short would.
        Files.write(part.toPath(), "quarterly".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(main, OfficialDownLoadActivity.class);
        intent.putExtra("official_download_url",
                "http://127.0.0.1:" + AppHarness.server().getHttpPort() + "/tm/file/download?fileid=" + stored.id);
        intent.putExtra("official_file_name", "report.pdf");
        intent.putExtra("official_file_id", stored.id);
        intent.putExtra("official_chat_id_key", "30001");
        OfficialDownLoadActivity download = (OfficialDownLoadActivity) AppHarness.start(intent);

        // Asks the presenter directly whether the file is complete, which must lead to a new
        // download.
        download.presenter.isFileCompleted();

        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for 16 bytes; appending the whole file to the 9-byte part would give 25
                // and never match.
                return part.length() == data.length;
            }
        });
    }
}
