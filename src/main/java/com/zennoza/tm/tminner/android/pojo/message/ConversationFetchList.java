/*
 * Tracks completion of conversation fetches: the friend, group and official flags mark each kind
 * as done, and a set of pending group ids drives the group and official flags. Callers add an id
 * with startGroupFetch and call removeGroup when that fetch ends, and both methods lock on the set
 * itself. The flags are public, so they can also be read or written directly.
 */
package com.zennoza.tm.tminner.android.pojo.message;

import java.util.HashSet;
import java.util.Set;

public class ConversationFetchList {
    public Boolean friendFinished = false;
    public Boolean groupFinished = false;
    public Boolean officialFinished = false;
    public Boolean secondTry = false;
    Set<String> fetchSet = new HashSet<String>();
    public void startGroupFetch(String id){
        synchronized (fetchSet){
            fetchSet.add(id);
        }
    }
    public void removeGroup(String id){
        synchronized (fetchSet){
            fetchSet.remove(id);
            // This runs on any removal that leaves the set empty, including removing an unknown id
            // from an empty set, and it marks both group and official done at once.
            if (fetchSet.size()<=0) {
                groupFinished = true;
                officialFinished = true;
            }
        }
    }

    public Boolean getSecondTry() {
        return secondTry;
    }

    public void setSecondTry(Boolean secondTry) {
        this.secondTry = secondTry;
    }

    public Boolean isFriendFinished() {
        return friendFinished;
    }

    public void setFriendFinished(boolean friendFinished) {
        synchronized (this.friendFinished) {
            this.friendFinished = friendFinished;
        }
    }

    public Boolean isGroupFinished() {
        return groupFinished;
    }

    public void setGroupFinished(boolean groupFinished) {
        synchronized (this.groupFinished) {
            this.groupFinished = groupFinished;
        }
    }

    public Set<String> getFetchSet() {
        return fetchSet;
    }

    public void setOfficialFinished(Boolean finished) {
        synchronized (this.officialFinished) {
            this.officialFinished = finished;
        }
    }

    public Boolean getOfficialFinished(){
        return this.officialFinished;
    }
}
