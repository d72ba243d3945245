package com.talvino.inner.biz.album.mediastore;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 读取相册文件夹的选项, 放在查询的参数 Bundle 里传给 MediaStoreHelper:
 * "全部照片"文件夹的名称, 以及按父目录给文件夹改显示名
 */
public class MediaOptions {
    private static final String KEY_SHOW_DIR_ALL = "MEDIA_SHOW_DIR_ALL";
    private static final String KEY_DIR_ALL_NAME = "MEDIA_DIR_ALL_NAME";
    private static final String KEY_NAME_DISPLAY = "MEDIA_NAME_DISPLAY";
    private static final String KEY_NAME_MAPS = "MEDIA_NAME_MAPS";

    private String dirAllName;
    private boolean nameDisplay;
    private List<NameMap> nameMaps;

    private MediaOptions(Bundle args) {
        dirAllName = args.getString(KEY_DIR_ALL_NAME, "");
        nameDisplay = args.getBoolean(KEY_NAME_DISPLAY, false);
        nameMaps = args.getParcelableArrayList(KEY_NAME_MAPS);
        if (nameMaps == null) {
            nameMaps = new ArrayList<>();
        }
    }

    public static Builder builder(Bundle args) {
        return new Builder(args);
    }

    public static MediaOptions getOptions(Bundle args) {
        return new MediaOptions(args);
    }

    public String dirAllName() {
        return dirAllName;
    }

    /**
     * 开启改名时, 父目录与某个 NameMap 相同的文件夹显示它的名称; 否则用媒体库里的文件夹名
     */
    public String rename(String name, String path) {
        if (!nameDisplay || path == null) {
            return name;
        }
        File parent = new File(path).getParentFile();
        if (parent == null) {
            return name;
        }
        for (NameMap map : nameMaps) {
            if (map.parentDir != null && new File(map.parentDir).getAbsolutePath().equals(parent.getAbsolutePath())) {
                return map.chinese;
            }
        }
        return name;
    }

    /**
     * 最近添加过照片的文件夹在前
     */
    public void sort(List<PhotoDirectory> directories) {
        Collections.sort(directories, new Comparator<PhotoDirectory>() {
            @Override
            public int compare(PhotoDirectory o1, PhotoDirectory o2) {
                return Long.compare(o2.getDateAdded(), o1.getDateAdded());
            }
        });
    }

    public static class Builder {
        private final Bundle args;

        Builder(Bundle args) {
            this.args = args;
        }

        public Builder showPhotoDirAll(boolean show, String name) {
            args.putBoolean(KEY_SHOW_DIR_ALL, show);
            args.putString(KEY_DIR_ALL_NAME, name);
            return this;
        }

        public Builder nameDisplay(boolean display, NameMap... maps) {
            args.putBoolean(KEY_NAME_DISPLAY, display);
            args.putParcelableArrayList(KEY_NAME_MAPS, new ArrayList<>(Arrays.asList(maps)));
            return this;
        }
    }
}
