/*
 * Refreshes the profile screen in response to bus events about the user's own account and
 * head-image updates, and shows the save-result toast for an avatar upload. It shares the static
 * PhotoCropActivity.PREPARE_UPLOADING flag with the crop flow to tell whether an upload is
 * pending.
 */
package com.talvino.inner.biz.profile;

import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.setting.PhotoCropActivity;
import com.talvino.inner.bean.event.Event;
import com.talvino.inner.biz.BasePresenter;

import greendao.gen.Account;

import io.reactivex.disposables.Disposable;

public class ProfilePresenter extends BasePresenter<IProfileView> {

    public Disposable subscribe;

    public ProfilePresenter(boolean userEventModel) {
        super(userEventModel);

    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        switch (event) {
            // Both events reload the account from core data. The success toast shows only when an
            // upload was flagged, and clearing the flag keeps later info refreshes silent.
            case FRIEND_SELF_INFO:
            case FRIEND_SELF_HEAD_UPDATE:
                Account myAccount = MTCoreData.getDefault().getSelfInfo().getAccount();
                if (myAccount != null) {
                    mvpView.refresh(myAccount);
                }
                mvpView.hideProgress();
                // 头像保存成功后提示
                if (PhotoCropActivity.PREPARE_UPLOADING) {
                    PhotoCropActivity.PREPARE_UPLOADING = false;
                    mvpView.showToast(mAppContext.getString(R.string.save_success));
                }
                break;
            // Failure clears the pending-upload flag, so a later self-info event does not announce
            // success.
            case UPDATE_HEAD_FAILED_TIME_OUT:
            case UPDATE_HEAD_FAILED:
                if (mvpView == null) return;
                mvpView.hideProgress();
                // 头像保存失败后重置上传标记
                if (PhotoCropActivity.PREPARE_UPLOADING) {
                    PhotoCropActivity.PREPARE_UPLOADING = false;
                }
                mvpView.showToast(mAppContext.getString(R.string.save_failed));
                break;
            default:
                break;
        }
    }

    public void openCamera() {
        mvpView.openCamera();
    }

    public void initData() {
    }
}
