// Stand-in for the pomo file library's download listener (com.pomo.lib), not served by Maven Central.
package com.pomo.lib.java.model;

public abstract class DownloadFileListener {

    /**
     * Called after each block is written.
     *
     * @param count         the file's length in bytes, -1 when the server does not say
     * @param current_count the bytes written so far
     * @return true to stop the download
     */
    public abstract boolean executeing(long count, long current_count);

    /** Called when the whole file is written; false marks the download failed. */
    public boolean afterExecute() {
        return true;
    }
}
