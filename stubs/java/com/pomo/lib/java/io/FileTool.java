// Stand-in for the pomo file library's file helpers (com.pomo.lib), not served by Maven Central.
package com.pomo.lib.java.io;

import java.io.File;

public class FileTool {

    /** Deletes everything inside the folder at path, sub-folders included; the folder stays. */
    public static void delAllFile(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                delAllFile(file.getPath());
            }
            file.delete();
        }
    }
}
