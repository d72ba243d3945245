/*
 * Places video tiles, one TRTCLayoutEntity per slot, inside a RelativeLayout using LayoutParams
 * lists built by TRTCUtils from mWidth and mHight. initData stores the user ids, size and page
 * index, then makeGirdLayout sorts the entities so users come before empty slots and adds the
 * tiles. On page index 0, the number of users picks a 2-slot or a 4-slot grid, with the host and
 * the local user given the leading slots. Any other page fills the 4-slot params in list order.
 * updateLayout repeats the sort and only moves tiles; it re-adds them only when the page-0 mode
 * changes. changeDiffView configures each tile according to whether it is empty, local or host.
 */
package com.tencent.liteav.demo.trtc.tm.video_manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.liteav.demo.trtc.tm.layout.TMRoomVideoLayoutForMic;
import com.tencent.liteav.demo.trtc.tm.layout.TRTCUtils;

import java.util.ArrayList;
import java.util.List;

public class RendViewLinearLayout extends RelativeLayout {
    /**
     * Each params list is built only when it is null or empty and is then reused, so a later
     * change of mWidth or mHight does not resize it in this class.
     */
    private ArrayList<LayoutParams> mFolatParamList;
    private ArrayList<LayoutParams> mGrid1ParamList;
    private ArrayList<LayoutParams> mGrid2ParamList;
    private ArrayList<LayoutParams> mGrid4ParamList;
    private List<TRTCLayoutEntity> mLayoutEntityList=new ArrayList<>();
    private String mSelfUserId;
    private String mHostUserid;
    private int mHight;
    private int mWidth;
    /**
     * Set to true by reFreshList once any entity has a user and a stream, and never reset here;
     * MyRoomAdapter drops pages where it stays false.
     */
    public boolean mIsRender=false;
    /**
     * Page index from initData; 0 selects the adaptive 2/4 grid with host placement, and any other
     * value selects the plain 4-grid order.
     */
    public int mIndex=-1;
    public static final int MODE_FLOAT =1;
    public static final int MODE_GRID_2 =2;
    public static final int MODE_GRID_4 =4;
    /**
     * Last grid mode applied on page 0; updateLayout compares the new mode with it to decide
     * whether tiles must be re-added.
     */
    private int mMode;
    public RendViewLinearLayout(Context context) {
        super(context);
    }

    public List<TRTCLayoutEntity> getmLayoutEntityList(){
        return mLayoutEntityList;
    }

    public void initData(String selfUserId,String hostUserid,List<TRTCLayoutEntity> list,int width,int hight,int btIndex){
        // The stored list is replaced by a sorted copy in makeGirdLayout, so the caller's list is
        // not reordered.
        this.mLayoutEntityList = list;
        this.mHostUserid=hostUserid;
        this.mSelfUserId=selfUserId;
        this.mWidth=width;
        this.mHight=hight;
        this.mIndex = btIndex;
        makeGirdLayout();
    }

    protected void makeGirdLayout(){
        mLayoutEntityList = reFreshList(mLayoutEntityList);
        if(mIndex==0){
            mMode = getModeType();
            if(mMode == MODE_GRID_2){
                makeGild2Layout(true);
            }else if(mMode == MODE_GRID_4){
                makeGild4Layout(true);
            }
        }else{
            if(mGrid4ParamList==null||mGrid4ParamList.size()==0){
                mGrid4ParamList=TRTCUtils.initGrid4Param(getContext(),mWidth,mHight);
            }
            // cur advances with i, so entity i takes 4-grid slot i; the page can hold no more
            // entities than that list has slots.
            for(int i=0,cur =0;i < mLayoutEntityList.size();i++){
                TRTCLayoutEntity userLayout = mLayoutEntityList.get(i);
                userLayout.layout.setLayoutParams(mGrid4ParamList.get(cur++));
                changeDiffView(userLayout);
                // A view that already has a parent cannot be added again, so its old parent is
                // cleared first, which also removes that parent's other children.
                ViewGroup parent = (ViewGroup) userLayout.layout.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                addView(userLayout.layout);
            }
        }

    }

    /**
     * isGridMode is true only when the mode changes. Going from 2 users to 3 switches MODE_GRID_2
     * to MODE_GRID_4 and re-adds the tiles, while a change that keeps the same count only
     * reassigns LayoutParams.
     */
    protected void updateLayout(){
        mLayoutEntityList = reFreshList(mLayoutEntityList);
        if(mIndex==0){
            int modeType = getModeType();
            if(modeType == MODE_GRID_2){
                makeGild2Layout(mMode != MODE_GRID_2);
                mMode = MODE_GRID_2;
            }else if(modeType == MODE_GRID_4){
                makeGild4Layout(mMode != MODE_GRID_4);
                mMode = MODE_GRID_4;
            }
        }else{
            if(mGrid4ParamList==null||mGrid4ParamList.size()==0){
                mGrid4ParamList=TRTCUtils.initGrid4Param(getContext(),mWidth,mHight);
            }
            // Pages other than the first only get new params and visibility here; their tiles stay
            // the children added by makeGirdLayout.
            for(int i=0,cur =0;i < mLayoutEntityList.size();i++){
                TRTCLayoutEntity userLayout = mLayoutEntityList.get(i);
                userLayout.layout.setTopControllerVisibility(View.VISIBLE);
                changeDiffView(userLayout);
                userLayout.layout.setLayoutParams(mGrid4ParamList.get(cur++));
            }
        }
    }

    // Entities with a user and a stream come first, empty slots after them
    private List<TRTCLayoutEntity> reFreshList(List<TRTCLayoutEntity> list){
        // Order inside each group is kept: [A, empty, B with streamType -1] gives [A, empty, B].
        // An entity with a userId but no stream is sorted as empty here, yet isRecovery and
        // getModeType count it as a user because they test only userId.
        List<TRTCLayoutEntity> layoutList = new ArrayList<>();
        List<TRTCLayoutEntity> layoutEmptyList = new ArrayList<>();
        List<TRTCLayoutEntity> layoutUserList = new ArrayList<>();
        for(TRTCLayoutEntity layout : list){
            if(layout.userId.equals("") || layout.streamType == -1) {
                layoutEmptyList.add(layout);
            }else{
                mIsRender=true;
                layoutUserList.add(layout);
            }
        }
        layoutList.addAll(layoutUserList);
        layoutList.addAll(layoutEmptyList);
        layoutEmptyList.clear();
        layoutUserList.clear();
        return layoutList;
    }

    protected boolean isRecovery(){
        // Returns true when every entity has an empty userId, including when the list is empty.
        for(TRTCLayoutEntity layout : mLayoutEntityList) {
            if(!layout.userId.equals("")) {
                return false;
            }
        }
        return true;
    }

    private void makeFloatLayout(int postion){
        if(mGrid1ParamList==null||mGrid1ParamList.size()==0){
            mGrid1ParamList=TRTCUtils.initGrid1Param(getContext(),mWidth,mHight);
        }
        TRTCLayoutEntity userLayout=mLayoutEntityList.get(postion);
        userLayout.layout.setLayoutParams(mGrid1ParamList.get(0));
        userLayout.layout.setTopControllerVisibility(GONE);
        changeDiffView(userLayout);
        ViewGroup parent = (ViewGroup) userLayout.layout.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        addView(userLayout.layout);
    }

    private void makeGild2Layout(boolean isGridMode){
        if(mGrid2ParamList==null || mGrid2ParamList.size()==0){
            mGrid2ParamList=TRTCUtils.initGrid2Param(getContext(),mWidth,mHight);
        }
        // With the host present, the host takes slot 0 and the first non-host entity in sorted
        // order takes slot 1.
        if(isExitHostUser()){
            // The host and the first other entity in sorted order fill the two slots.
            List<TRTCLayoutEntity> gridList = new ArrayList<>();
            // isExitHostUser has just confirmed the host is in the list, so this lookup finds it.
            gridList.add(getEntityByUserId(mHostUserid));
            for(TRTCLayoutEntity layoutEntity : mLayoutEntityList){
                if(!layoutEntity.userId.equals(mHostUserid)){
                    gridList.add(layoutEntity);
                    break;
                }
            }
            for(int i=0;i<2;i++){
                TRTCLayoutEntity userLayout=gridList.get(i);
                userLayout.layout.setTopControllerVisibility(View.VISIBLE);
                changeDiffView(userLayout);
                if(userLayout.userId.equals(mHostUserid)){
                    userLayout.layout.setLayoutParams(mGrid2ParamList.get(0));
                }else{
                    userLayout.layout.setLayoutParams(mGrid2ParamList.get(1));
                }
                // When false, the tiles are assumed to be attached already and only their params
                // and controllers change.
                if(isGridMode){
                    ViewGroup parent = (ViewGroup) userLayout.layout.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                    addView(userLayout.layout);
                }
            }
        }else{
            // Without a host, the first two sorted entities take slots 0 and 1; reFreshList puts
            // users ahead of empty slots.
            for(int i=0;i<2;i++){
                TRTCLayoutEntity userLayout=mLayoutEntityList.get(i);
                userLayout.layout.setTopControllerVisibility(View.VISIBLE);
                changeDiffView(userLayout);
                userLayout.layout.setLayoutParams(mGrid2ParamList.get(i));
                if(isGridMode){
                    ViewGroup parent = (ViewGroup) userLayout.layout.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                    addView(userLayout.layout);
                }
            }
        }
    }

    private void makeGild4Layout(boolean isGridMode){
        if(mGrid4ParamList==null || mGrid4ParamList.size()==0){
            mGrid4ParamList=TRTCUtils.initGrid4Param(getContext(),mWidth,mHight);
        }
        if(isExitHostUser()){
            // Slot 0 is the host, slot 1 is the local user unless the local user is the host
            int cur = 2;
            // When the local user is the host, the host branch below matches it first, so slot 1
            // is free. With host H as the local user and users X and Y, H takes slot 0, X slot 1
            // and Y slot 2.
            if(mHostUserid.equals(mSelfUserId)){
                cur = 1;
            }
            for(int i=0;i<mLayoutEntityList.size();i++){
                TRTCLayoutEntity userLayout=mLayoutEntityList.get(i);
                userLayout.layout.setTopControllerVisibility(View.VISIBLE);
                changeDiffView(userLayout);
                if(userLayout.userId.equals(mHostUserid)){
                    userLayout.layout.setLayoutParams(mGrid4ParamList.get(0));
                }else if(userLayout.userId.equals(mSelfUserId)){
                    userLayout.layout.setLayoutParams(mGrid4ParamList.get(1));
                }else{
                    // Entities beyond the last slot keep their previous LayoutParams but are still
                    // added when isGridMode is true.
                    if(cur < mGrid4ParamList.size()){
                        userLayout.layout.setLayoutParams(mGrid4ParamList.get(cur++));
                    }
                }
               if(isGridMode){
                   ViewGroup parent = (ViewGroup) userLayout.layout.getParent();
                   if (parent != null) {
                       parent.removeAllViews();
                   }
                   addView(userLayout.layout);
               }
            }
        }else{
            // Without a host, the local user takes slot 0 and the others fill slots from 1 in
            // sorted order; with local S and users X and Y, S takes 0, X takes 1 and Y takes 2.
            for(int i=0,cur =1;i < mLayoutEntityList.size();i++){
                TRTCLayoutEntity userLayout=mLayoutEntityList.get(i);
                userLayout.layout.setTopControllerVisibility(View.VISIBLE);
                changeDiffView(userLayout);
                if(userLayout.userId.equals(mSelfUserId)){
                    userLayout.layout.setLayoutParams(mGrid4ParamList.get(0));
                }else{
                    if(cur < mGrid4ParamList.size()){
                        userLayout.layout.setLayoutParams(mGrid4ParamList.get(cur++));
                    }
                }
                if(isGridMode){
                    ViewGroup parent = (ViewGroup) userLayout.layout.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                    addView(userLayout.layout);
                }
            }
        }
    }

    protected TRTCLayoutEntity getEntityByUserId(String userId){
        // Returns the first match or null; an empty userId matches the first empty slot.
        for(TRTCLayoutEntity layoutEntity : mLayoutEntityList){
            if(layoutEntity.userId.equals(userId)){
                return layoutEntity;
            }
        }
        return null;
    }

    // One or two users use the 2-grid, anything else the 4-grid
    private int getModeType(){
        // Counts entities with a non-empty userId and compares the count with the value 2 of
        // MODE_GRID_2. Zero users, as well as a null or empty list, give MODE_GRID_4.
        if(mLayoutEntityList !=null && mLayoutEntityList.size()>0){
            int cur = 0;
            for(TRTCLayoutEntity layoutEntity : mLayoutEntityList){
                if(!layoutEntity.userId.equals("")){
                    cur++;
                }
            }
            if (1 == cur || MODE_GRID_2 == cur) {
                return MODE_GRID_2;
            }

    }
            return MODE_GRID_4;
    }
    /**
     * Gives the chosen user's tile float slot 0 with its top controller shown; for a user other
     * than the local one, the local tile goes to float slot 1 with its controller hidden. An
     * unknown userId leaves the layout unchanged.
     */
    protected void makeFloatLayoutByUserId(String userId){
        if(mFolatParamList==null || mFolatParamList.size()==0){
            mFolatParamList=TRTCUtils.initFloatParamList(getContext(),mWidth,mHight);
        }
        TRTCLayoutEntity layoutEntity= getEntityByUserId( userId);
        if(layoutEntity != null){

           if(layoutEntity.userId.equals(mSelfUserId)){
                getView(layoutEntity,mFolatParamList.get(0),false,true);
            }else{
                getView(layoutEntity,mFolatParamList.get(0),false,true);
                getView(getEntityByUserId(mSelfUserId),mFolatParamList.get(1),true,false);
            }
        }
    }

    private View getView(TRTCLayoutEntity view,LayoutParams params,boolean isSmallView,boolean isShowNetInfo){
        // When isShowNetInfo is true the tile is also reconfigured by changeDiffView; either way
        // it is detached from any old parent and added here.
        view.layout.setLayoutParams(params);
        if(isShowNetInfo){
            changeDiffView(view);
            view.layout.setTopControllerVisibility(View.VISIBLE);
        }else{
            view.layout.setTopControllerVisibility(View.GONE);
        }
        ViewGroup parent = (ViewGroup) view.layout.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        addView(view.layout);
        return view.layout;
    }

    public void changeDiffView(TRTCLayoutEntity entityView){
        // Handles three cases: an empty slot gets updataAllocVideoView(false), the local user gets
        // the front-camera call with the local id, and a remote user gets the front-camera call
        // with false. The host flag follows mHostUserid in both user cases.
        if (entityView.userId.equals("")) {
            entityView.layout.updataAllocVideoView(false);
        } else if (entityView.userId.equals(mSelfUserId)) {
            if (entityView.userId.equals(mHostUserid)) {
                entityView.layout.setHostView(true);
                entityView.layout.setmEnableFrontCamera(mSelfUserId,true);
                entityView.layout.setProfileInfo(entityView.userId);
            } else {
                entityView.layout.setmEnableFrontCamera(mSelfUserId,true);
                entityView.layout.setHostView(false);
                entityView.layout.setProfileInfo(entityView.userId);
            }
        }else{
            if (entityView.userId.equals(mHostUserid)) {
                entityView.layout.setHostView(true);
                entityView.layout.setmEnableFrontCamera(false);
                entityView.layout.setProfileInfo(entityView.userId);
            }else{
                entityView.layout.setmEnableFrontCamera(false);
                entityView.layout.setHostView(false);
                entityView.layout.setProfileInfo(entityView.userId);
            }
        }
    }

    public boolean isExitHostUser(){
        // Empty userIds never match, so an empty mHostUserid always yields false.
        for(int i=0;i<mLayoutEntityList.size();i++){
            TRTCLayoutEntity userLayout=mLayoutEntityList.get(i);
            if(!userLayout.userId.equals("") && userLayout.userId.equals(mHostUserid)){
                return true;
            }
        }
        return false;
    }
}
