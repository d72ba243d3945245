/*
 * Requests a user's details over HTTP from a local ImServer through OkHttpUtil and parses the
 * reply into a FriendBean. It then checks what FriendDetailVM shows once given that bean together
 * with a Friend record holding the name, nickname and remark. requestFriendInfo turns the
 * asynchronous callback into a blocking call by idling the main looper until a callback marks the
 * request done. Each test starts its own server, then tears down the OkHttpUtil singleton before
 * stopping the server.
 */
package com.talvino.inner.util.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.OkHttpUtil;
import com.talvino.inner.bean.friend.FriendBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import greendao.gen.Friend;
import stubs.server.ImServer;

/**
 * The friend detail card: the user details the screen requests (/user/info/{id}.json?type=0) from
 * the server stand-in parse into FriendBean and fill the detail view model.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendDetailVMTest {
    private ImServer server;

    @Before
    public void setUp() throws Exception {
        server = ImServer.start(0, 0, "");
    }

    @After
    public void tearDown() {
        OkHttpUtil.getInstance().destory();
        server.stop();
    }

    private FriendBean requestFriendInfo(String userId) throws Exception {
        // These are one-element arrays because the anonymous callback can only write through
        // effectively final locals. done is set on both success and failure, so a failure leaves
        // reply null and fails assertNotNull.
        final FriendBean[] reply = new FriendBean[1];
        final boolean[] done = new boolean[1];
        String url = "http://127.0.0.1:" + server.getHttpPort() + "/user/info/" + userId + ".json?type=0";
        OkHttpUtil.getInstance().requestAsyncGetEnqueueByTagWithNoCode(url, "", new ITRequestResult<FriendBean>() {
            @Override
            public void onSuccessful(FriendBean entity) {
                reply[0] = entity;
                done[0] = true;
            }

            @Override
            public void onFailure(String msg, int code, FriendBean entity) {
                done[0] = true;
            }

            @Override
            public void onCompleted() {
            }
        }, FriendBean.class);
        // Sets a ten-second limit. Each pass runs queued main-looper tasks, where the callback can
        // be delivered, then sleeps 20 ms so the HTTP thread can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done[0]) {
            assertTrue("no reply", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return reply[0];
    }

    @Test
    public void serverDetailsFillTheCard() throws Exception {
        FriendBean bean = requestFriendInfo("10002");
        assertNotNull(bean);
        Friend friend = new Friend();
        friend.setFriendUserId("10002");
        friend.setUserName("bob");
        friend.setUserNickName("Bob Li");
        friend.setRemark("Bobby");
        FriendDetailVM vm = new FriendDetailVM();
        vm.setFriend(friend);
        vm.setFriendBean(bean);

        // the card shows the name without the remark, with the employee number
        assertEquals("Bob Li[E10002]", vm.getNameWithUserAliasAndNo());
        assertEquals("Bobby", vm.getRemark());
        // Department, phone and email come from the server's reply for 10002, not from the Friend
        // record. Duty is expected as an empty string, not null.
        assertEquals("Engineering", vm.getDepartName());
        assertEquals("13800000002", vm.getTelePhone());
        assertEquals("bob@example.com", vm.getEmail());
        assertEquals("", vm.getDuty());
    }
}
