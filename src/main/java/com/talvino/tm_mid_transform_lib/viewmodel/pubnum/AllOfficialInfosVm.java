/*
 * Keeps a bindable list of official-account view models in step with incoming account changes.
 * Updates, deletes, list replacement and icon refreshes each run under one private lock. Replacing
 * the list also sorts it by display name with OfficialInfoComparator, unless a comparator is
 * passed to sort. addOrUpdateOfficialAcc matches entries by official id: a match whose new status
 * is 0 is removed, any other match takes the new account info, and an unmatched entry is appended.
 */
package com.talvino.tm_mid_transform_lib.viewmodel.pubnum;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.prirator.android.lib.util.GeneralUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * do two things
 * 1. put new official account into list
 * 2. remove the existed official account whose subscribe status == 0
 */
public class AllOfficialInfosVm extends BaseObservable implements AbstractModel{
    /**
     * The list-taking constructor and setOfficialInfoVms store the given list itself, so later
     * adds and removes also change the caller's list.
     */
    List<OfficialInfoVm> officialInfoVms=new ArrayList<>();
    /**
     * sort takes no lock of its own; setOfficialInfoVms calls it while holding this one.
     */
    private final Object lock = new Object();


    public AllOfficialInfosVm() {

    }

    public AllOfficialInfosVm(List<OfficialInfoVm> officialInfoVms) {
        this.officialInfoVms = officialInfoVms;
    }



    @Bindable
    public List<OfficialInfoVm> getOfficialInfoVms() {
        return officialInfoVms;
    }

    public void setOfficialInfoVms(List<OfficialInfoVm> officialInfoVms) {
        synchronized (lock){
            this.officialInfoVms = officialInfoVms;
            // Passing null makes sort fall back to the name comparator.
            sort(null);
        }
    }

    public void addOrUpdateOfficialAcc(OfficialInfoVm infoVm){
        synchronized (lock){
            if (infoVm!=null){
                boolean alreayExisted = false;
                for (OfficialInfoVm existedVm:officialInfoVms) {
                    if (infoVm.getOfficialId().equals(existedVm.getOfficialId())){
                        alreayExisted = true;
                        // The status is parsed as a decimal int. For a known id, "1" replaces its
                        // info in place and "0" removes the entry; an unknown id is appended
                        // whatever its status.
                        if (Integer.parseInt(infoVm.getOfficialAccountInfo().getStatus()) == 0){
                            /**
                             * here need to remove the vm if its status' == 0
                             */
                            officialInfoVms.remove(existedVm);
                        } else {
                            existedVm.setOfficialAccountInfo(infoVm.getOfficialAccountInfo());
                        }
                        // Stopping right after the removal keeps the for-each iterator from
                        // advancing over the changed list, which would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
                // New entries go to the end, and nothing re-sorts the list here.
                if (!alreayExisted){
                    officialInfoVms.add(infoVm);
                }
            }
        }
    }

    public void deleteOfficialAcc(String officialId){
        synchronized (lock){
            for (OfficialInfoVm vm:officialInfoVms) {
                if (vm.getOfficialId().equals(officialId)){
                    // Same reason as above: the loop ends straight after the removal.
                    officialInfoVms.remove(vm);
                    break;
                }
            }
        }
    }


    public void sort(Comparator<OfficialInfoVm> comparator){
        // If GeneralUtils.isNotNull rejects the argument, ordering by display name is used
        // instead.
        if (!GeneralUtils.isNotNull(comparator))
            comparator=new OfficialInfoComparator();
        Collections.sort(officialInfoVms,comparator);
    }

    public void updateOfficialInfoNotifyIcon(String officialId){
        synchronized (lock){
            for (OfficialInfoVm infoVm:officialInfoVms) {
                // There is no break, so every entry with this id refreshes its notify icon
                // binding.
                if (infoVm.getOfficialId().equals(officialId)){
                    infoVm.notifyShowIcon();
                }
            }
        }
    }

}
