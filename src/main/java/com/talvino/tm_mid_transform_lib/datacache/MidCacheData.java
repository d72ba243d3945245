/*
 * Holds the process-wide mid-layer cache of conversation view models behind a lazily created
 * singleton. The main conversation list is built in the constructor and can be replaced by
 * setAllConversationVm or resetAllCache. The pending-entry list is created on its first read.
 */
package com.talvino.tm_mid_transform_lib.datacache;

import com.talvino.tm_mid_transform_lib.viewmodel.conversation.AllConversationVm;

/**
 * mid 层会话列表缓存
 */
public class MidCacheData {
    /**
     *  单例模式
     */
    private volatile static MidCacheData instance;

    private MidCacheData(){
        allConversationVm = new AllConversationVm();
    }

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock make
     * concurrent first calls build one instance.
     */
    public static  MidCacheData getInstance(){
        if(instance == null){
            synchronized (MidCacheData.class){
                if(instance == null){
                    instance = new MidCacheData();
                }
            }
        }
        return instance;
    }

    /**
     * 待办入口 数据
     */
    private AllConversationVm allPendingConversationVm = null;

    public AllConversationVm getAllPendingConversationVm() {
        if (allPendingConversationVm == null) {
            allPendingConversationVm = new AllConversationVm();
        }
        return allPendingConversationVm;
    }

    /**
     * 会话列表数据
     */
    private AllConversationVm allConversationVm = null;

    public void resetAllCache(){
        allConversationVm = new AllConversationVm();
    }

    public AllConversationVm getAllConversationVm() {
        return allConversationVm;
    }



    public void setAllConversationVm(AllConversationVm allConversationVm) {
        this.allConversationVm = allConversationVm;
    }
}
