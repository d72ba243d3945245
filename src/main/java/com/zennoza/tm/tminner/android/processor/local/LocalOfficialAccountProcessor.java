/*
 * Reads the user's official accounts from the local database and wraps each one in an
 * OfficialInfoModel. The resulting AllOfficialInfoModel is stored in MTCoreData and announced
 * through BizRxBus and, when one is set, the mid-level callback. Everything runs on the calling
 * thread, and doRequest always returns null.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.pojo.sdkbean.official.AllOfficialInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.official.OfficialInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;

import greendao.gen.OfficialAccountInfo;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * LocalOfficialAccountProcessor:公众号本地数据获取
 */
public class LocalOfficialAccountProcessor extends AbstractProcessor<String, Void> {

    @Override
    public Void doRequest(String req) {
        AllOfficialInfoModel model = new AllOfficialInfoModel();
        List<OfficialInfoModel> infoModels = new ArrayList<>();
        List<OfficialAccountInfo> accountInfos = officialAccountInfoServiceDb().getOfficialAccouts(req);
        // A null result returns before anything is stored or posted. An empty list still stores
        // and posts a model with no accounts.
        if (accountInfos == null) {
            return null;
        }
        for (OfficialAccountInfo info : accountInfos) {
            infoModels.add(new OfficialInfoModel(info));
        }
        model.setOfficialInfoModels(infoModels);
        // Stored before the notices, so listeners can also read the model from MTCoreData.
        MTCoreData.getDefault().setAllOfficialInfoModel(model);
        // 回调给上层App
        IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
        if (midBizNotice != null) {
            midBizNotice.onPostAllOfficialDivide(model);
        }
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_OFFICIAL_DIVDIE, model)));
        return null;
    }
}
