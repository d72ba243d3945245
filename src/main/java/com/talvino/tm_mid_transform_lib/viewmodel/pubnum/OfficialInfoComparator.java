/*
 * Orders official-account view models by display name through PinyinComparator.
 */
package com.talvino.tm_mid_transform_lib.viewmodel.pubnum;

import com.zennoza.tm.tminner.utility.PinyinComparator;

import java.util.Comparator;

public class OfficialInfoComparator implements Comparator<OfficialInfoVm>{
    @Override
    public int compare(OfficialInfoVm o1, OfficialInfoVm o2) {
        try {
            return PinyinComparator.compareByDisplayName(o1.getOfficialName(), o2.getOfficialName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the comparison throws, the pair is reported as equal so the sort can carry on.
        return 0;
    }
}
