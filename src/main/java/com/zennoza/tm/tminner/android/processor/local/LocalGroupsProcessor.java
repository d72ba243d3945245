/*
 * Loads the user's group divides and the groups in each from the local database, builds one
 * AllGroupDivideModel, stores it in MTCoreData and announces it through the mid-level callback and
 * BizRxBus. Before building, it runs the processor registered as MTCmd.LOCAL_Recent_Group_setting
 * for the same user, synchronously on the same thread. Any exception is caught and printed, so a
 * failure part-way ends the run with nothing stored or posted.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.pojo.sdkbean.group.AllGroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.GroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.GroupInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;

import greendao.gen.Group;
import greendao.gen.GroupDivide;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * LocalGroupsProcessor:本地缓存数据库-群数据
 */
public class LocalGroupsProcessor extends AbstractProcessor<String, Void> {

    /**
     * Runs the whole load on the caller's thread and always returns null.
     */
    @Override
    public Void doRequest(String userId) {
        dealWithProcessor(userId);
        return null;
    }

    private void dealWithProcessor(String userId) {
        try {
            AllGroupDivideModel model = new AllGroupDivideModel();
            List<GroupDivideModel> divideModels = new ArrayList<>();
            List<GroupDivide> divides = groupDivideDb().getAll(userId);
            // A null divide list ends the run before the recent-group processor or any notice
            // runs. An empty list instead goes on to post a model with no divides.
            if (divides == null) {
                return;
            }
            MTCmd.sendProcessor(MTCmd.LOCAL_Recent_Group_setting).getProcessor().doRequest(userId);
            for (GroupDivide divide : divides) {
                GroupDivideModel divideModel = new GroupDivideModel(divide);
                // One group query per divide, so a user with N divides costs N extra queries.
                List<Group> groupDBs = groupDb().getAll(userId, divide.getGroupDivideId());
                List<GroupInfoModel> infoModels = new ArrayList<>();
                for (Group db : groupDBs) {
                    infoModels.add(new GroupInfoModel(db));
                }
                divideModel.setGroupsInfo(infoModels);
                divideModels.add(divideModel);
            }
            model.setDivideModels(divideModels);
            // The model is stored before either notice, so both the callback and bus subscribers
            // can also read the same model from MTCoreData.
            MTCoreData.getDefault().setAllGroupDivideModel(model);

            // 回调给上层App
            IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
            if (midBizNotice != null) {
                midBizNotice.onPostAllGroupDivide(model);
            }
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_GROUP_DIVDIE, model)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
