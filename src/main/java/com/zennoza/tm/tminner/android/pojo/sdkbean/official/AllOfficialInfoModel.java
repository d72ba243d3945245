/*
 * Holds the list of official account models, sorted by pinyin name when set, and applies add,
 * update and delete events by official id under a private lock.
 */
package com.zennoza.tm.tminner.android.pojo.sdkbean.official;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.prirator.android.lib.util.GeneralUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description: [所有公众儿信息]
 */


public class AllOfficialInfoModel implements AbstractModel {
    List<OfficialInfoModel> officialInfoModels;
    private final Object lock = new Object();

    public AllOfficialInfoModel() {
        this.officialInfoModels = new ArrayList<>();
    }

    public List<OfficialInfoModel> getOfficialInfoModels() {
        return officialInfoModels;
    }

    /**
     * Keeps the caller's list itself and sorts it in place.
     */
    public void setOfficialInfoModels(List<OfficialInfoModel> officialInfoModels) {
        synchronized (lock) {
            this.officialInfoModels = officialInfoModels;

            sort(null); // 默认按名称排序
        }
    }

    /**
     * 按名称排序
     * @param comparator
     */
    public void sort(Comparator<OfficialInfoModel> comparator) {
        OfficialModelComparator modelComparator = new OfficialModelComparator();

        Comparator compare = modelComparator;

        if(GeneralUtils.isNotNull(comparator)) {
            compare = comparator;
        }

        Collections.sort(officialInfoModels, compare);
    }

    public void addOrUpdateOfficialAcc(OfficialInfoModel infoModel) {
        synchronized (lock) {
            if (infoModel != null) {
                boolean flag = false;
                for (OfficialInfoModel model : officialInfoModels) {
                    if (infoModel.getOfficialId().equals(model.getOfficialId())) {
                        // Status "0" removes the matching entry, and any other status replaces its
                        // account info. Integer.parseInt throws on a non-numeric status.
                        if (Integer.parseInt(infoModel.getOfficialAccountInfo().getStatus()) == 0) {
                            // Removing inside the for-each works only because the break follows at
                            // once; another call to next() would throw
                            // ConcurrentModificationException.
                            officialInfoModels.remove(model); // 删除
                        } else {
                            model.setOfficialAccountInfo(infoModel.getOfficialAccountInfo());
                        }
                        flag = true;
                        break;
                    }
                }
                // An unknown id is appended at the end, even with status 0, so the list is out of
                // name order until sort runs again.
                if (flag == false) {
                    officialInfoModels.add(infoModel);
                }
            }
        }
    }


    /**
     * 删除公众儿信息
     *
     * @param officialAccountId
     */
    public void deleteOfficialAcc(String officialAccountId) {
        synchronized (lock) {
            for (OfficialInfoModel officialInfoModel : officialInfoModels) {
                if (officialInfoModel.getOfficialId().equals(officialAccountId)) {
                    officialInfoModels.remove(officialInfoModel);
                    break;
                }
            }
        }
    }

}
