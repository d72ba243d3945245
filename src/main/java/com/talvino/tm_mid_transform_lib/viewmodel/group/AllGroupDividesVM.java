/*
 * Keeps the user's list of group divides as view models, each holding the group view models filed
 * under it, and applies add, move, delete, refresh and sort operations to that list. Every method
 * that changes the list locks on the list object, and calls into the per-divide view models happen
 * while that lock is held. Deleting a divide moves its groups into the default divide through
 * addGroup and writes each changed Group back to MTCoreData. Adding a group without a divide id
 * also records the choice in MTCoreData; the other methods change only the in-memory view models.
 */
package com.talvino.tm_mid_transform_lib.viewmodel.group;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.Group;
import greendao.gen.GroupDivide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AllGroupDividesVM implements AbstractModel{
    private final L logger = new L(this.getClass().getSimpleName());

    private Comparator<GroupDivideVM> comparatorGroupDivide = null;
    private Comparator<GroupInfoVM> comparatorGroupInfo = null;
    private Comparator<GroupUserVM> comparatorGroupUser = null;

    /**
     * Shared list guarded by synchronizing on itself. Divides are matched by GroupDivide id
     * throughout, so each method acts on the first entry with that id, except deleteGroupDivide,
     * which acts on every match.
     */
    List<GroupDivideVM> divideVMs = new ArrayList<>();

   /**
    * Returns the backing list itself, so callers see later changes, and any change a caller makes
    * lands here without the lock.
    */
   public List<GroupDivideVM> getGroupDivies() {
       return this.divideVMs;
   }

    public void setGroupDivides(List<GroupDivideVM> groupDivideVms) {
       synchronized (divideVMs) {
           logger.info("setGroupDivides count:" + groupDivideVms.size());
           // Replaces the contents in place instead of assigning a new list, so the object that
           // other methods lock on stays the same; passing 5 divides leaves exactly those 5, in
           // the caller's order.
           this.divideVMs.clear();
           this.divideVMs.addAll(groupDivideVms);
       }
    }

    public void updateGroupInfo(String groupDivideId, String groupId, Group groupInfo) {
       synchronized (divideVMs) {
           if (GeneralUtils.isNull(divideVMs)) {
               return;
           }
           // Only the first divide with a matching id is updated; an unknown id changes nothing.
           for (GroupDivideVM groupDividVm: divideVMs) {
               if (groupDividVm.getGroupDivide().getGroupDivideId().equals(groupDivideId)) {
                   groupDividVm.updateGroupInfo(groupId, groupInfo);
                   break;
               }
           }
       }

    }

    public void addGroupDivide (GroupDivideVM groupDividVM) {
        synchronized (divideVMs) {
            if (GeneralUtils.isNull(divideVMs)) {
                this.divideVMs = new ArrayList<>();
            }
            String targetDivideId = groupDividVM.getGroupDivide().getGroupDivideId();
            // A divide whose id is already present is ignored, so the instance added first is
            // kept.
            for (GroupDivideVM vm : divideVMs) {
                if (vm.getGroupDivide().getGroupDivideId().equals(targetDivideId)) {
                    return;
                }
            }
            this.divideVMs.add(groupDividVM);
        }
    }

   public void deleteGroupDivide (String groupDivideId) {
       synchronized (divideVMs) {
           if (GeneralUtils.isNull(divideVMs)) {
               this.divideVMs = new ArrayList<>();
           }

           Iterator<GroupDivideVM> iterator = divideVMs.iterator();
           GroupDivideVM groupDividVM;
           // The loop does not stop at the first match, so every divide with the given id is
           // removed.
           while (iterator.hasNext()) {
               groupDividVM = iterator.next();
               if (groupDividVM.getGroupDivide().getGroupDivideId().equals(groupDivideId)){
                   // move the groups of the deleted divide into the user's default divide
                   List<GroupInfoVM> groupInfos = groupDividVM.getGroupsInfo();
                   // A divide with an empty or null group list is removed without touching the
                   // default divide.
                   if (GeneralUtils.isNotNull(groupInfos) && groupInfos.size() > 0) {
                       // The default divide is looked up in MTCoreData for the current user id,
                       // once for each deleted divide that has groups.
                       GroupDivide defaultDivide = MTCoreData.getDefault().getGroupDivideByUserId(MTCoreData.getDefault().getUserid());
                       for (GroupInfoVM groupInfo : groupInfos) {
                           String groupId = groupInfo.getGroupId();
                           Group group = MTCoreData.getDefault().getGroupById(groupId);
                           // The Group entity is repointed to the default divide before a fresh
                           // view model is built from it and before it is stored through
                           // addOrUpdateGroup.
                           group.setGroupDivideId(defaultDivide.getGroupDivideId());

                           GroupInfoVM groupInfoVM = new GroupInfoVM(groupId);
                           groupInfoVM.updateInfo(group);

                           // addGroup locks the same list again; Java monitors are reentrant, so
                           // this does not block. It only appends to the default divide's group
                           // list, not to divideVMs, so the outer iterator stays valid. If the
                           // default divide is not in the list, the view model is dropped but the
                           // group is still stored.
                           addGroup(groupInfoVM, defaultDivide.getGroupDivideId());

                           MTCoreData.getDefault().addOrUpdateGroup(group);
                       }
                   }
                   // Removal goes through the iterator because the list is being iterated;
                   // removing through the list would throw ConcurrentModificationException.
                   iterator.remove();
               }
           }

       }
    }

    public void removeGroup (String groupId, String groupDivideId) {
       synchronized (divideVMs) {
           for (GroupDivideVM divideVm : divideVMs) {
               // Only the first divide with the id is searched, and GroupDivideVM.removeGroup
               // drops only its first match.
               if (divideVm.getGroupDivide().getGroupDivideId().equals(groupDivideId)) {
                   divideVm.removeGroup(groupId);
                   break;
               }
           }
       }
    }

    public boolean isExistGroupDivide(String groupDivideId){
       synchronized (divideVMs) {
           for (GroupDivideVM divideVm : divideVMs) {
               if (divideVm.getGroupDivide().getGroupDivideId().equals(groupDivideId)) {
                   return true;
               }
           }
       }
       return false;
    }

    public void addGroup(GroupInfoVM groupInfoVm, String groupDivideId) {
       synchronized (divideVMs) {
           if (GeneralUtils.isNull(groupInfoVm)) {
               return;
           }
           // A null or empty id selects the default divide; any other id is matched exactly.
           final boolean isDefaultDivide = GeneralUtils.isNullOrEmpty(groupDivideId);
           for (GroupDivideVM divideVm : divideVMs) {
               if (isDefaultDivide) {
                   // no divide given: put the group into the default divide (type 0)
                   GroupDivide defaultDivide = MTCoreData.getDefault().getGroupDivideByUserId(MTCoreData.getDefault().getUserid());
                   if (defaultDivide != null ) {
                       // The branch is chosen from the id as passed in, so later iterations
                       // still look for the type 0 divide.
                       groupDivideId = defaultDivide.getGroupDivideId();
                   }
                   // Example: called with an empty id over divides of types 1 then 0. The first
                   // pass stores the looked-up default id in groupDivideId and skips the type 1
                   // divide. The second pass adds the group to the type 0 divide and records that
                   // id in MTCoreData. If no divide has type 0, nothing is added.
                   if (divideVm.getGroupDivide().getGroupDivideType().equals(0)) {
                       divideVm.addGroupViewmodel(groupInfoVm);
                       MTCoreData.getDefault().updateGroupDivideOfMine(MTCoreData.getDefault().getUserid(), groupInfoVm.getGroupId(), groupDivideId);
                       break;
                   }
               } else if (divideVm.getGroupDivide().getGroupDivideId().equals(groupDivideId)){
                   divideVm.addGroupViewmodel(groupInfoVm);
                   break;
               }
           }
       }
    }

    public void updateGroupInfoNotifyIcon(String groupId) {
           synchronized (divideVMs) {
               List<GroupInfoVM> groups;
               // There is no break, so a group found in several divides gets the change event in
               // each.
               for (GroupDivideVM divideVM : divideVMs){
                   groups = divideVM.getGroupsInfo();
                   for (GroupInfoVM groupInfoVM : groups) {
                       if (groupInfoVM.getGroupId().equals(groupId)) {
                           groupInfoVM.notifyShowIcon();
                       }
                   }
               }
           }
    }

    public int getAllGroupSize () {
       int count = 0;;
       synchronized (divideVMs) {
           // Example: divides holding 3 groups, 0 groups and a null list give a count of 3.
           for (GroupDivideVM vm : divideVMs) {
               List<GroupInfoVM> groupVms = vm.getGroupsInfo();
               if (GeneralUtils.isNotNull(groupVms) && groupVms.size() > 0) {
                   count += groupVms.size();
               }
           }
           return count;
       }
    }

    public void sort(GroupDividInfoComparator comparatorGroupDivideInfo) {
        GroupDividInfoComparator comparator;
        // A null comparator falls back to pinyin order of divideName, so "default" and "dept" are
        // compared by their mapped labels.
        if (GeneralUtils.isNull(comparatorGroupDivideInfo)) {
            comparator = new GroupDividInfoComparator();
        } else {
            comparator = comparatorGroupDivideInfo;
        }
        synchronized (divideVMs) {
            Collections.sort(this.divideVMs, comparator);
        }

    }
}
