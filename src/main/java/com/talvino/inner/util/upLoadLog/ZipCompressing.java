/*
 * Writes zip archives with java.util.zip in two ways: zip puts a list of files flat into one
 * archive, and ZipFolder walks a folder tree through ZipFiles so entry names keep the folder's
 * relative layout. Each method opens its output in try-with-resources, so the archive is closed
 * even when a read fails.
 */
package com.talvino.inner.util.upLoadLog;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressing {

    static int compressionLevel = 1;

    /**
     * Each entry is named by the file's base name only, so two inputs with the same name make a
     * duplicate entry, which the stream rejects. That exception, like any other, is printed and
     * the method returns false. Null elements are skipped.
     */
    public static boolean zip(String zipFileName, File... inputFile) {
        byte[] buffer = new byte[1024];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName))) {
            for (int i = 0; i < inputFile.length; i++) {
                if (inputFile[i] == null){
                    continue;
                }
                try (FileInputStream in = new FileInputStream(inputFile[i])) {
                    out.putNextEntry(new ZipEntry(inputFile[i].getName()));
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    out.closeEntry();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Entry names start at the folder's own name. For /data/logs, the file /data/logs/a.txt
     * becomes entry logs/a.txt, because ZipFiles gets the parent path as its base and the folder
     * name as the relative name. Errors propagate to the caller.
     */
    public static void ZipFolder(String inputFolderPath, String outZipPath) throws Exception
    {
        Log.v("XZip", "ZipFolder(String, String)");

        try (ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(outZipPath))) {
            File zipFile = new File(inputFolderPath);
            ZipFiles(zipFile.getParent()+ File.separator, zipFile.getName(), outZip);

            outZip.finish();
        }
    }

    /**
     * Recurses depth first: folderPath stays fixed as the base and filePaths grows by one name per
     * level, so each entry name is the path relative to that base.
     */
    private static void ZipFiles(String folderPath, String filePaths, ZipOutputStream zipOutputSteam) throws Exception
    {
        Log.v("XZip", "ZipFiles(String, String, ZipOutputStream)");

        if(zipOutputSteam == null)
            return;
        File file = new File(folderPath+filePaths);
        if (file.isFile())
        {
            ZipEntry zipEntry = new ZipEntry(filePaths);
            try (FileInputStream inputStream = new FileInputStream(file))
            {
                zipOutputSteam.putNextEntry(zipEntry);

                int len;
                byte[] buffer = new byte[4096];

                while ((len = inputStream.read(buffer)) != -1)
                {
                    zipOutputSteam.write(buffer, 0, len);
                }

                zipOutputSteam.closeEntry();
            }
        }
        else
        {
            String fileList[] = file.list();
            if (fileList.length <= 0)
            {
                // keep empty directories as their own entry
                ZipEntry zipEntry = new ZipEntry(filePaths+File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }
            for (int i = 0; i < fileList.length; i++)
            {
                ZipFiles(folderPath,filePaths +File.separator+ fileList[i], zipOutputSteam);
            }
        }
    }
}
