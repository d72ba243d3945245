/*
 * Checks the HTTP path of the staff search. search() sends a GET through AppOkHttpUtils to a local
 * ImServer and blocks until its listener answers. The second test builds an OkHttp Response by
 * hand and feeds it straight into AppRequestCallBack. setUp starts a new server for each test and
 * puts a self account with id 10001 and a token into MTCoreData. tearDown puts the earlier self
 * back and stops the server, so the account does not carry over into other tests. The listener's
 * calls are only seen after the main looper is idled.
 */
package com.talvino.inner.activity.main.search.allstaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvino.inner.bean.friend.AddFriendInfo;
import com.talvino.inner.bridge.http.AppITRequestResult;
import com.talvino.inner.bridge.http.AppOkHttpUtils;
import com.talvino.inner.bridge.http.AppRequestCallBack;
import com.talvino.inner.util.viewmodel.AddFriendInfoVM;
import com.talvino.inner.util.viewmodel.Param;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.UserInfoModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import greendao.gen.Account;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import stubs.server.ImServer;

/**
 * The staff search the all-staff and member-picking screens send (/tm/search/user.json through
 * AppOkHttpUtils) against the server stand-in: its rows parse into AddFriendInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class AllStaffServerSearchTest {
    private ImServer server;
    private UserInfoModel previousSelf;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server; the URL is built from getHttpPort, so the port is read
        // back from the running server rather than assumed.
        server = ImServer.start(0, 0, "");
        // the request carries the signed-in account's token
        previousSelf = MTCoreData.getDefault().getSelfInfo();
        Account account = new Account();
        account.setUserId("10001");
        account.setLastToken("token");
        UserInfoModel self = new UserInfoModel();
        self.setAccount(account);
        MTCoreData.getDefault().setSelfInfo(self);
    }

    @After
    public void tearDown() {
        // The saved self goes back even when it was null, so the singleton is left as it was
        // found.
        MTCoreData.getDefault().setSelfInfo(previousSelf);
        server.stop();
    }

    /**
     * Sends one search and blocks until either listener method runs, for up to ten seconds. A
     * failure reply also ends the wait but adds nothing, so the caller sees an empty list instead
     * of a hang.
     */
    private List<AddFriendInfo> search(String userName) throws Exception {
        final List<AddFriendInfo> found = new ArrayList<>();
        // A one-element array because the anonymous listener can only capture effectively final
        // locals, yet must signal the loop below.
        final boolean[] done = new boolean[1];
        AppOkHttpUtils.requestAsyncGetEnqueueByTagWithNoCode("http://127.0.0.1:" + server.getHttpPort() + "/tm/search/user.json",
                "AllStaffServerSearchTest", new AppITRequestResult<AddFriendInfo>() {
                    @Override
                    public void onSuccessful(List<AddFriendInfo> result) {
                        found.addAll(result);
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(String msg, int code, AddFriendInfo data) {
                        done[0] = true;
                    }

                    @Override
                    public void onCompleted() {
                    }
                }, AddFriendInfo.class,
                new Param("userId", "10001"), new Param("searchType", "0"),
                new Param("userName", userName), new Param("equipment", "MOBILE_ANDROID"));
        // Each pass idles the main looper so queued listener calls run, then sleeps 20 ms. After
        // ten seconds without an answer, the assertion fails with "no reply".
        long end = System.currentTimeMillis() + 10000;
        while (!done[0]) {
            assertTrue("no reply", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return found;
    }

    @Test
    public void searchByNameFindsTheSeededUserAndAnEmptyQueryNothing() throws Exception {
        List<AddFriendInfo> found = search("dave");

        assertEquals(1, found.size());
        AddFriendInfo dave = found.get(0);
        assertEquals("10004", dave.getShowUserId());
        assertEquals("Dave Chen", dave.getNickname());
        assertEquals("Support", dave.getDepartmentname());
        // a built-in head: the bundled avatar one above the head id
        assertEquals("file:///android_asset/avatar/1.png", new AddFriendInfoVM(dave).avatarUrl());

        // An empty userName must return no rows rather than every user in the store.
        assertEquals(0, search("").size());
    }

    @Test
    public void aReplyInACodeEnvelopeReachesTheListener() throws Exception {
        final List<AddFriendInfo> found = new ArrayList<>();
        final boolean[] completed = new boolean[1];
        AppRequestCallBack<AddFriendInfo> callBack = new AppRequestCallBack<>(new AppITRequestResult<AddFriendInfo>() {
            @Override
            public void onSuccessful(List<AddFriendInfo> result) {
                found.addAll(result);
            }

            @Override
            public void onFailure(String msg, int code, AddFriendInfo data) {
            }

            @Override
            public void onCompleted() {
                completed[0] = true;
            }
        }, AddFriendInfo.class);
        // The reply is an envelope whose value is itself a JSON string holding one object. The
        // callback has to read the envelope and then parse the inner string into AddFriendInfo.
        // With code "0", the test expects onSuccessful.
        String body = "{\"code\":\"0\",\"value\":\"{\\\"nickname\\\":\\\"Dave Chen\\\"}\"}";
        // onResponse is called directly with a null Call. The request, protocol, code and message
        // are set because Response.Builder.build() rejects a response without them.
        callBack.onResponse(null, new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/tm/user.json").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(body, MediaType.get("application/json"))).build());
        // Runs whatever the callback posted to the main looper, before the flags and list are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Both onCompleted and onSuccessful must have run for this one response.
        assertTrue(completed[0]);
        assertEquals(1, found.size());
        assertEquals("Dave Chen", found.get(0).getNickname());
    }
}
