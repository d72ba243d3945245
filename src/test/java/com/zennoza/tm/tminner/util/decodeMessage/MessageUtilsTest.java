/*
 * Checks three MessageUtils text operations on MessageInfo objects built in memory: splitting a
 * multimedia message into text and picture items, removing tags for search text, and replacing a
 * member mention with a name. Tag strings come from MTRuntime, so the tests do not depend on their
 * literal values. The mention test changes shared singletons, MTSDKCore's context and MTCoreData's
 * self info, and resets the MTCoreData cache at the end.
 */
package com.zennoza.tm.tminner.util.decodeMessage;

import static org.junit.Assert.assertEquals;

import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.UserInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import greendao.gen.Account;

/**
 * A message of text and pictures is shown as one item per part.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageUtilsTest {

    /**
     * A descriptor with only a file id set, enough to tell the split pictures apart.
     */
    private static MessageMeta.MultiMediaDescriptor picture(String fileId) {
        MessageMeta.MultiMediaDescriptor media = new MessageMeta.MultiMediaDescriptor();
        media.setFileId(fileId);
        return media;
    }

    @Test
    public void mixedMessageSplitsIntoTextAndPictureParts() {
        MessageInfo info = new MessageInfo();
        info.setMsgType(MTMessageType.MULTI_MEDIA);
        // Two picture tags follow each other with no text between them, and the expected four
        // parts show that no empty text item appears between the pictures.
        info.setMessage("look" + MTRuntime.getPicTag() + MTRuntime.getPicTag() + "done");
        // The tags are matched to descriptors in order: the first picture part must hold only f1
        // and the second only f2.
        info.getMsgMeta().getCustomMeta().setMultiMedias(Arrays.asList(picture("f1"), picture("f2")));

        List<MessageInfo> parts = MessageUtils.checkMultipleMessage(info);

        assertEquals(4, parts.size());
        assertEquals("look", parts.get(0).getMessage());
        assertEquals(MTMessageType.TEXT, parts.get(0).getMsgType());
        assertEquals("f1", parts.get(1).getMsgMeta().getCustomMeta().getMultiMedias().get(0).getFileId());
        assertEquals("f2", parts.get(2).getMsgMeta().getCustomMeta().getMultiMedias().get(0).getFileId());
        assertEquals("done", parts.get(3).getMessage());
    }

    @Test
    public void filteredSearchTextDropsTheMediaAndMentionTags() {
        String msg = MTRuntime.getAllMemberTag() + " meeting" + MTRuntime.getPicTag();

        // With true, both the all-member tag and the picture tag are removed, and the leading
        // space stays. With false, only the picture tag is removed.
        assertEquals(" meeting", MessageUtils.filterMessage(msg, true));
        assertEquals(MTRuntime.getAllMemberTag() + " meeting", MessageUtils.filterMessage(msg, false));
    }

    /** A mention shows the mentioned member's name as it is, a dollar sign included. */
    @Test
    public void mentionOfAMemberWhoseNameHasADollarSignShowsTheName() throws Exception {
        // Puts the Robolectric application into MTSDKCore's private appContext field by
        // reflection, before the mention is resolved.
        Field appContext = MTSDKCore.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(MTSDKCore.getDefault(), RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUserId("me");
        // The "$1" would be read as a group reference by Java's regex replacement; the assertion
        // expects it to come through unchanged.
        account.setUserNickName("Bob$1");
        UserInfoModel self = new UserInfoModel();
        self.setAccount(account);
        MTCoreData.getDefault().setSelfInfo(self);
        MessageInfo info = new MessageInfo();
        info.setMessage(MTRuntime.getMemberTag() + " hello");
        // The mentioned id is the self account's userId, so the name is expected to come from the
        // self info set above.
        info.getMsgMeta().getCustomMeta().setAsUsers("me");
        try {
            assertEquals("@Bob$1 hello", MessageUtils.getMemberFilterString(info));
        } finally {
            // Runs even if the assertion fails, so the self account set here does not carry over
            // into other tests.
            MTCoreData.getDefault().resetAllCache();
        }
    }
}
