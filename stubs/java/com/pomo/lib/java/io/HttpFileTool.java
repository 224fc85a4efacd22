// Stand-in for the pomo file library's HTTP download (com.pomo.lib), not served by Maven Central.
package com.pomo.lib.java.io;

import com.pomo.lib.constant.Enums;
import com.pomo.lib.java.model.DownloadFileListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFileTool {

    /**
     * Downloads url into dir/fileName on the calling thread, reporting progress to listener.
     * Returns true only when the whole file was written; a failed or stopped download leaves no file.
     */
    public static boolean downFile(String url, String dir, String fileName, DownloadFileListener listener,
                                   Enums.FileExistSolveType type) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File file = new File(folder, fileName);
        if (file.exists() && type == Enums.FileExistSolveType.OVERWRITE) {
            file.delete();
        }
        HttpURLConnection connection = null;
        boolean done = false;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            long count = connection.getContentLength();
            long current = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    if (listener != null && listener.executeing(count, current)) {
                        return false;
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            done = count < 0 || current == count;
            if (done && listener != null) {
                done = listener.afterExecute();
            }
            return done;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (!done) {
                file.delete();
            }
        }
    }
}
