/*
 * Reports whether a file or directory exists at path, with false for a null path.
 */
package com.veltazo.lib.utils;

import java.io.File;

public class FileUtil {

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }
}
