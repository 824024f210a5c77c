/*
 * Extracts every entry of a zip file under a target folder, writes each file through one shared 8
 * KB buffer, and reports to a DecompressListener as it goes. The context argument is not read. Any
 * IOException ends the run with onError, and onSuccess follows only when all entries have been
 * written.
 */
package com.lormetra.djsdk.zip;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * Unpacks the archive at sourcePath into targetPath, folders included. The listener hears the
     * start, the percentage of entries done, and then either the success or the error.
     */
    public static void decompress(Context context, String sourcePath, String targetPath, DecompressListener listener) {
        // Called before the archive is opened, so a missing source file still gives onStart and
        // then onError.
        listener.onStart();
        File target = new File(targetPath);
        byte[] buffer = new byte[8192];
        try (ZipFile zip = new ZipFile(sourcePath)) {
            int total = zip.size();
            int done = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parent folders are made first because a file entry can come before its
                    // folder's entry, or without one.
                    out.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            os.write(buffer, 0, n);
                        }
                    }
                }
                done++;
                // Percent is done*100/total in integer math, e.g. the 3rd of 8 entries gives 300/8
                // = 37.
                listener.onProgress(done * 100 / total);
            }
        } catch (IOException e) {
            // Files already written stay on disk; the return skips onSuccess.
            listener.onError(e.toString());
            return;
        }
        listener.onSuccess(targetPath);
    }
}
