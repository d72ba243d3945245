/*
 * Loads images from the Android media store through the activity's LoaderManager and returns them
 * as a list of PhotoDirectory objects through PhotosResultCallback. getPhotoDirs builds one entry
 * per distinct parent folder of the returned images, counts that folder's image files on disk, and
 * names and sorts the entries through MediaOptions parsed from the loader arguments.
 * getLatestPhoto instead gathers at most 30 existing, non-empty image files into a single
 * directory with id "ALL", without splitting them by folder. Both callbacks hold the context
 * weakly and read a "SHOW_GIF" flag from the arguments when they create the PhotoDirectoryLoader.
 */
package com.talvino.inner.biz.album.mediastore;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 获取照片
 */
public class MediaStoreHelper {
    /**
     * Loader id used by getPhotoDirs; initLoader reuses an existing loader with the same id
     * instead of creating a new one, so getLatestPhoto takes its own id to keep the two loaders
     * apart.
     */
    public final static int INDEX_ALL_PHOTOS = 0;

    /**
     * 获取相册目录
     *
     * @param activity               activity
     * @param args                   option
     * @param photosResultCallback   complete callback
     */
    public static void getPhotoDirs(Activity activity, Bundle args, PhotosResultCallback photosResultCallback){
        // args must be non-null, because onCreateLoader reads SHOW_GIF and MediaOptions from it.
        activity.getLoaderManager()
                .initLoader(INDEX_ALL_PHOTOS, args, new PhotoDirLoaderCallbacks(activity, photosResultCallback));
    }

    /**
     * 获取最新的照片
     *
     * @param activity             activity
     * @param args                 options
     * @param photosResultCallback complete callback
     */
    public static void getLatestPhoto(int id, Activity activity, Bundle args, PhotosResultCallback
            photosResultCallback){
        activity.getLoaderManager()
                .initLoader(id, args, new PhotoAllLoadCallbacks(activity, photosResultCallback));
    }

    /**
     * Photo directory CursorLoader
     */
    static class PhotoDirLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor>{
        /**
         * Held weakly so a pending load does not keep the activity alive; get() can return null
         * once the activity is collected.
         */
        private WeakReference<Context> context;
        private PhotosResultCallback resultCallback;
        /**
         * Folder paths already emitted in the current onLoadFinished pass; it is rebuilt on every
         * load.
         */
        private HashSet<String> mDirPaths;
        /**
         * Parsed from the loader args in onCreateLoader; onLoadFinished uses it for the all-photos
         * name, folder renaming and sorting.
         */
        private MediaOptions options ;

        public PhotoDirLoaderCallbacks(Context context, PhotosResultCallback photosResultCallback){
            this.context = new WeakReference<>(context);
            this.resultCallback = photosResultCallback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args){
            options = MediaOptions.getOptions(args);
            return new PhotoDirectoryLoader(context.get(), args.getBoolean("SHOW_GIF", false));
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data){
            if (data == null){
                return;
            }

            List<PhotoDirectory> directories = new ArrayList<>();
            PhotoDirectory directoryAll = new PhotoDirectory();
            directoryAll.setName(options.dirAllName());
            directoryAll.setId("ALL");

            mDirPaths = new HashSet<>();

            // Rows are read in the loader's order, so the first image seen in each folder supplies
            // that folder's id, cover path and date.
            while (data.moveToNext()){
                int imageId = data.getInt(data.getColumnIndex(MediaStore.Images.Media._ID));
                String bucketId = data.getString(data.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                String name = data.getString(data.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String path = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA));

                // Get the file parent directory.
                File parentFile = new File(path).getParentFile();
                // Rows whose file has no parent, or whose folder no longer exists on disk, are
                // skipped.
                if (parentFile == null || !parentFile.exists()){
                    continue;
                }
                String dirPath = parentFile.getAbsolutePath();

                // Skip directories that were already added.
                if (mDirPaths.contains(dirPath)){
                    // For example, a second image in /sdcard/DCIM/Camera is dropped here, so only
                    // the first row for that folder creates an entry.
                    continue;
                } else {
                    mDirPaths.add(dirPath);
                }

                PhotoDirectory directory = new PhotoDirectory();
                directory.setId(bucketId);
                directory.setCoverPath(path);
                directory.setDateAdded(data.getLong(data.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
                directory.setDir(dirPath);

                directories.add(directory);

                // Counts image files by extension directly in the folder on disk, so the number
                // can include files the cursor did not return; if list() returns null, the
                // resulting exception is caught and the count stays 0.
                int count = 0;
                try {
                    count = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return StringUtils.endsWithIgnoreCase(filename, ".jpg") ||
                                    StringUtils.endsWithIgnoreCase(filename, ".png") ||
                                    StringUtils.endsWithIgnoreCase(filename, ".jpeg") ||
                                    StringUtils.endsWithIgnoreCase(filename, ".bmp") ||
                                    StringUtils.endsWithIgnoreCase(filename, ".gif") ;
                        }
                    }).length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                directory.setCount(count);
                // Display name comes from MediaOptions.rename, which is given the bucket name and
                // the cover path.
                directory.setName(options.rename(name, path));
            }
            data.close();
            //排序
            options.sort(directories);

            // With a null callback the results are dropped.
            if (resultCallback != null){
                resultCallback.onResultCallback(directories);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader){
        }
    }


    /**
     * Latest CursorLoader
     */
    static class PhotoAllLoadCallbacks implements LoaderManager.LoaderCallbacks<Cursor>{
        private WeakReference<Context> context;
        private PhotosResultCallback resultCallback;

        public PhotoAllLoadCallbacks(Context context, PhotosResultCallback photosResultCallback){
            this.context = new WeakReference<>(context);
            this.resultCallback = photosResultCallback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args){
            // Same query as the directory loader; only the handling in onLoadFinished differs.
            return new PhotoDirectoryLoader(context.get(), args.getBoolean("SHOW_GIF", false));
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data){
            if (data == null){
                return;
            }

            List<PhotoDirectory> directories = new ArrayList<>();
            // A single directory with id "ALL" holds every accepted photo; no name, cover or count
            // is set on it here.
            PhotoDirectory directory = new PhotoDirectory();
            directory.setId("ALL");
            directories.add(directory);

            // 直接取30张图片显示，不分文件夹
            while (data.moveToNext()){
                String path = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA));
                File file = new File(path);
                long filSize = file.length();
                String name = file.getName();

                // Keeps only files with an image extension, matched without regard to case, and a
                // length above 0; File.length() is 0 for a missing file, so deleted images are
                // skipped too.
                if (!(StringUtils.endsWithIgnoreCase(name, ".jpg") ||
                        StringUtils.endsWithIgnoreCase(name, ".png") ||
                        StringUtils.endsWithIgnoreCase(name, ".jpeg") ||
                        StringUtils.endsWithIgnoreCase(name, ".bmp") ||
                        StringUtils.endsWithIgnoreCase(name, ".gif") ) || filSize <= 0){
                    continue;
                }

                // The check comes after filtering, so the cap is 30 accepted photos, not 30 rows:
                // the 31st accepted row ends the loop.
                if (directory.getPhotos().size() >= 30){
                    break;
                }

                // Photo ids are 1-based list positions: the first accepted file gets 1 and the
                // 30th gets 30.
                directory.getPhotos().add(new Photo(directory.getPhotos().size()+1, path,
                        new File(path).lastModified()));
            }

            data.close();
            if (resultCallback != null){
                resultCallback.onResultCallback(directories);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader){
        }
    }

    /**
     * Called from onLoadFinished, which LoaderManager runs on the main thread.
     */
    public interface PhotosResultCallback{
        void onResultCallback(List<PhotoDirectory> directories);
    }
}
