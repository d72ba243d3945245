/*
 * Keeps a cache directory within a file-count limit by deleting its least recently modified files.
 */
package com.zennoza.library_camera.util

import java.io.File

const val MaxFileNum: Int = 10

class FileCacheManagerUtil {

    companion object{

        fun chackoutFileNumber(file: File, maxFileNum: Int = MaxFileNum){
            // Missing paths and plain files are left untouched.
            if (!file.exists()){
                return
            }
            if (!file.isDirectory){
                return
            }
            val fileList: Array<File> = file.listFiles()
            if (fileList.size <= maxFileNum){
                return
            }
            // Ascending by last-modified time, so the oldest files come first.
            fileList.sortWith(Comparator { o1: File, o2: File ->
                if (o1.lastModified() < o2.lastModified()){
                    -1
                }else if(o1.lastModified() == o2.lastModified()){
                    0
                }else{
                    1
                }
            })
            for ((index,noUseFile) in fileList.withIndex()){
                // Stops once the files left number maxFileNum. For example, 13 files with a limit
                // of 10 deletes indices 0 to 2.
                if (fileList.size - index <= maxFileNum){
                    return
                }
                noUseFile.delete()
            }
        }
    }
}
