/*
 * Collects picker options in a Bundle under fixed string keys, then launches PhotoPickerActivity
 * for a result with those options as intent extras. An option that is never set is left out of the
 * extras, so the receiving page applies its own default for it.
 */
package com.talvino.inner.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 打开选取照片页面(PhotoPickerActivity)的入口: 设置是否显示拍照、GIF、预览和可选数量后 start;
 * 选中的路径在结果的 "SELECTED_PHOTOS" 里
 */
public class PhotoPicker {

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        /**
         * One bundle per builder; each setter overwrites its key, so a repeated call keeps only
         * the last value.
         */
        private final Bundle mPickerOptionsBundle = new Bundle();

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            mPickerOptionsBundle.putBoolean("SHOW_CAMERA", showCamera);
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            mPickerOptionsBundle.putBoolean("SHOW_GIF", showGif);
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            mPickerOptionsBundle.putBoolean("PREVIEW_ENABLED", previewEnabled);
            return this;
        }

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            mPickerOptionsBundle.putInt("MAX_COUNT", photoCount);
            return this;
        }

        /**
         * The result comes back to the given activity's onActivityResult under the same
         * requestCode.
         */
        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtras(mPickerOptionsBundle);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
