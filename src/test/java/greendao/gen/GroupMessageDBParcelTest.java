package greendao.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The conversation list hands the @-message to the chat screen as the Parcelable extra
 * "atmessage"; every column must come back out of the parcel, nulls included.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMessageDBParcelTest {

    @Test
    public void atMessageSurvivesTheBundle() {
        GroupMessageDB sent = new GroupMessageDB(7L, "u1", "@me hi", "{\"at\":[\"u1\"]}", 1, "u2", "g1",
                1700000000000L, "svr-9", true, null, "Bob", "Team", null, false, null, true, "http://x/y");
        Bundle bundle = new Bundle();
        bundle.putParcelable("atmessage", sent);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(GroupMessageDB.class.getClassLoader());
        parcel.recycle();

        GroupMessageDB got = read.getParcelable("atmessage");
        assertEquals(Long.valueOf(7L), got.getId());
        assertEquals("u1", got.getUserId());
        assertEquals("@me hi", got.getMsg());
        assertEquals("{\"at\":[\"u1\"]}", got.getMsgMeta());
        assertEquals(1, got.getMsgType());
        assertEquals("u2", got.getGroupUserId());
        assertEquals("g1", got.getGroupId());
        assertEquals(1700000000000L, got.getTimestamp());
        assertEquals("svr-9", got.getSvrMsgId());
        assertEquals(Boolean.TRUE, got.getSync());
        assertNull(got.getResend());
        assertEquals("Bob", got.getFromUserName());
        assertEquals("Team", got.getGroupName());
        assertNull(got.getInviterId());
        assertEquals(Boolean.FALSE, got.getReadyToPush());
        assertNull(got.getMediaPlayed());
        assertEquals(Boolean.TRUE, got.getSendStatus());
        assertEquals("http://x/y", got.getMediaUrl());
    }
}
