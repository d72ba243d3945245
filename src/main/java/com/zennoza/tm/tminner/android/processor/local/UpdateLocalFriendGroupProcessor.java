/*
 * Applies a map of friend identifiers to group names to the local friend table on a new background
 * thread, so doRequest returns null at once without waiting for any write. Each entry is written
 * for the current user through updateFriendCompanyName, and the map's value goes into that column.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;

import java.util.Map;

public class UpdateLocalFriendGroupProcessor extends  AbstractProcessor<Map<String, String>, Void>{
    private final L logger = new L(UpdateLocalFriendGroupProcessor.class.getSimpleName());

    public UpdateLocalFriendGroupProcessor() {
    }

    @Override
    public Void doRequest(final Map<String, String> map) {
        logger.info("ContactFragment:UpdateLocalFriendGroupProcessor");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The null or empty check runs inside the thread, so a caller that passes nothing
                // gets no error back; the thread only logs and ends.
                if(GeneralUtils.isNull(map)||map.isEmpty()){
                    logger.info("ContactFragment:map is null");
                    return;
                }
                // The user id is read once and reused for every entry in the map.
                String userId = getUserId();

                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String friend = entry.getKey();
                    String groupName = entry.getValue();
                    System.out.println(entry.getKey() + ":" + entry.getValue());
                    DBHelper.getDefault().getFriendDb().updateFriendCompanyName(userId,friend,groupName);

                }
            }
        }).start();
        return null;
    }
}
