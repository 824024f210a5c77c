/*
 * Progress callbacks for ZipUtils.decompress: start, percent, then success or error.
 */
package com.lormetra.djsdk.zip;

public interface DecompressListener {
    void onStart();

    void onProgress(int percent);

    void onSuccess(String targetPath);

    void onError(String message);
}
