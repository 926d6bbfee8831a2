/*
 * Builds and clears two cache paths derived from the app's external Movies directory, one for
 * audio and one for video.
 */
package com.ez.basertc.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AVFilesUtils {
    public static String getAVAudioFilePath(Context context) {
        // The suffix is appended to the directory path itself, so ".../Movies" becomes the sibling
        // ".../Movies_Audio", not a child folder.
        return context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath() + "_Audio";
    }

    public static String getAVVideoFilePath(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath() + "_Video";
    }

    /**
     * 清除AV内缓存音视频文件
     */
    public static boolean deleteAVFile(Context context) {

        String localPath = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath();
        String cachePathAudio = localPath + "_Audio";
        String cachePathVideo = localPath + "_Video";

        File fileAudio = new File(cachePathAudio);
        File fileVideo = new File(cachePathVideo);

        deleteLocal(fileAudio);
        // The return value reflects only the video path; the audio result is discarded.
        return deleteLocal(fileVideo);
    }

    /**
     * 递归删除文件或文件夹
     */
    private static boolean deleteLocal(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    deleteLocal(f);
                }
            }
            // Runs after the children loop because deleting a non-empty directory fails; returns
            // true whenever the path existed, even if the delete did not succeed.
            file.delete();

            return true;
        }

        return false;
    }
}
