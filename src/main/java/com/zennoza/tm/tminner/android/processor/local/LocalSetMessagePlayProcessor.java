/*
 * Marks a voice message as played for the current user. Chat type 1 uses the group message store's
 * own setter. Any other value is treated as one-to-one: the stored row is loaded, flagged and
 * written back.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.pojo.message.AudioPlayer;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.prirator.android.lib.capability.log.L;

import greendao.gen.PersonMessage;

/**
 * 标记语音消息已播放: 单聊 (0) 或群聊 (1)
 */
public class LocalSetMessagePlayProcessor extends AbstractProcessor<AudioPlayer, Void> {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(AudioPlayer player) {
        try {
            if (player.getChatType() == 1) {
                groupMsgDb().setMsgPlay(getUserId(), player.getMsgId());
            } else {
                PersonMessage message = personMsgDb().findPersonMsgByMsgId(getUserId(), player.getMsgId());
                // A message that is not in the local table is ignored, and nothing is inserted.
                if (message != null) {
                    message.setMediaPlayed(true);
                    personMsgDb().addOrUpdate(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(player);
    }
}
