/*
 * Downloads packages with AsyncHttpClient over HTTP POST with a JSON body, in two modes.
 * startDownloadAscii keeps the response bytes in memory and writes them beside a given file
 * without extracting, forwarding each event to the caller's handler. startDownloadZipAndExtractTo
 * streams the response to a temporary zip named from catId inside the extraction directory. It
 * then runs a DCDecompress on the AsyncTask pool, which unpacks the zip, renames data.json to the
 * catId name and reports to this object's delegate. Each start replaces the shared client, file
 * name, path and decompressor, so stopDownload, removeDownloadingFile and the getters refer to the
 * latest download. setCatId and setThread must come before a start to take effect.
 */
package com.elrevik.core.network;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class DCPackageDownloadManager implements AsyncResponse{
    private AsyncHttpClient client = null;
    /**
     * Last computed percentage, updated by the progress callback of either mode.
     */
    private int progressPercentage = 0;
    private DCDecompress decompress = null;
    private String catId = "";
    /**
     * Receives failures of the zip download and, through DCDecompress, its extraction result; must
     * be set before startDownloadZipAndExtractTo.
     */
    public AsyncResponse delegate = null;
    private String zipFileName = null;
    private String zipFilePath = "";
    private File tmpFile = null;
    /**
     * Stays null until setThread. Once set, it is handed to every new client.
     */
    private ThreadPoolExecutor downloadExecutor = null;

    public void onResponse(JSONObject response) {
        // This method can be left untouched - it is required by the interface
    }

    public void onErrorResponse(VolleyError error) {
        // This method can be left untouched - it is required by the interface
    }

    /**
     * 解凍されたファイルを削除する
     */
    public Boolean deleteUnzippedFiles() {
        // False when no download has created a decompressor; otherwise deletes the files listed by
        // the latest extraction.
        return decompress != null ? decompress.deleteUnzipedFiles() : Boolean.valueOf(false);
    }

    /**
     * @param context
     * @param targetURL
     * @param jsonParam
     * @param localSaveTargetFile
     * @param event
     */
    public void startDownloadAscii(Context context, String targetURL, JSONObject jsonParam, final File localSaveTargetFile, final AsyncHttpResponseHandler event) {
        // A new client is made per call and the previous one is no longer referenced, so
        // stopDownload can only cancel this latest one.
        client = new AsyncHttpClient();
        if (downloadExecutor != null) {
            client.setThreadPool(downloadExecutor);
        }

        StringEntity entity = null;
        try {
            // Encoded as UTF-8 here, as in the zip download.
            // If encoding fails, the body stays null.
            entity = new StringEntity(jsonParam.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        client.post(context, targetURL, entity, "application/json", new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                // Only saves the bytes next to the target file, without extracting them. Save
                // errors are printed and reported to event.
                String fileName = localSaveTargetFile.getName();
                zipFileName = fileName;
                String path = localSaveTargetFile.getAbsolutePath();
                // Example: /sdcard/pkg/a.bin gives the path /sdcard/pkg/, with the trailing slash
                // DCDecompress expects for joined paths.
                path = path.substring(0, path.lastIndexOf("/"));
                path = path + "/";
                zipFilePath = path;
                
                // This decompressor only serves saveFile and creates the directory; it is never
                // executed, so getFileList stays empty in this mode.
                decompress = new DCDecompress(fileName, path);
                try {
                    decompress.saveFile(data, path, fileName);
                    event.onSuccess(statusCode, headers, data);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    event.onFailure(statusCode, headers, data, e);
                } catch (IOException e) {
                    e.printStackTrace();
                    event.onFailure(statusCode, headers, data, e);
                }

            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // Example: 512 of 2048 bytes gives 25; the float division keeps the ratio from
                // truncating to 0 before the multiply.
                progressPercentage = (int) (((float) bytesWritten / (float) totalSize) * 100);
                event.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
                event.onFailure(statusCode, headers, data, error);
            }

            @Override
            public void onStart() {
                event.onStart();
            }

            @Override
            public void onFinish() {
                event.onFinish();
            }
        });
    }

    /**
     * ダウンロードエンジンのリソース開放
     */
    public void stopDownload(Context context) {
        if (client != null) {
            // Cancels the latest client's requests for this context, interrupting any that are
            // running.
            client.cancelRequests(context, true);
        }
    }

    public void removeDownloadingFile() {
        // Deletes the file named by the latest start, so a start must have set zipFileName first.
        File tmpFile = new File(zipFilePath, zipFileName);

        tmpFile.delete();
    }

    /**
     * ダウンロード処理を行う
     * 
     * @param c
     * @param targetURL ダウンロードしたいURL
     * @param jsonParam ダウンロードしたいサーバーいろいろ指定続く
     * @param extractRootDir 保存・解凍するディレクトリ
     * @param event 終わった歳のメッセージ処理
     */
    public void startDownloadZipAndExtractTo(Context c, String targetURL, JSONObject jsonParam, File extractRootDir, final FileAsyncHttpResponseHandler event)
        {
        client = new AsyncHttpClient();
        if (downloadExecutor != null) {
            client.setThreadPool(downloadExecutor);
        }

        StringEntity entity = null;

        try {
            // An encoding failure leaves the request body null, as in startDownloadAscii.
            entity = new StringEntity(jsonParam.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e2) {
        }

        /**
         * targetUrl : ダウンロードしたいzipファイルのURLです。 jsonParam : ダウンロードzip指定するためのJSON extractRootDir : zipファイルを解凍するとき、保存したいディレクトリ
         * event.onFinish : ダウンロードした時終わった後、することが実現するクラスのメソッド
         */
        String fileName = "download_tmp_" + catId + ".zip";
        // With catId 12, the temporary file is download_tmp_12.zip.
        zipFileName = fileName;
        String path = extractRootDir.getAbsolutePath();
        // The trailing slash is needed because DCDecompress joins this path with names as plain
        // strings.
        path = path + "/";
        zipFilePath = path;

        File tmpDirectory = new File(zipFilePath);
        // The directory must exist before the handler writes the temporary file.
        tmpDirectory.mkdirs();
        tmpFile = new File(zipFilePath, zipFileName);
        client.post(c, targetURL, entity, "application/json", new FileAsyncHttpResponseHandler(tmpFile) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                // Extraction starts from the byte-array success callback, while the two File-based
                // callbacks are left empty. The decompressor gets this object's delegate, so its
                // result bypasses event.
                decompress = new DCDecompress(zipFileName, zipFilePath);
                decompress.delegate = delegate;
                // Renames the archive's data.json entry to the catId name with .json after
                // extraction.
                decompress.replaceUnzipFileName(catId + ".json", "data.json");
                // Runs on the shared AsyncTask pool, not on downloadExecutor.
                decompress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {

            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                progressPercentage = (int) (((float) bytesWritten / (float) totalSize) * 100);
                event.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
                // Failures go to delegate, not to event, unlike progress, start and finish.
                delegate.onFailure(statusCode, headers, data, error);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

            }

            @Override
            public void onStart() {
                event.onStart();
            }

            @Override
            public void onFinish() {
                event.onFinish();
            }
        });
    }

    public AsyncHttpClient getHttpClient() {
        return client;
    }

    public int getProgressPercentage() {
        return progressPercentage;
    }

    public String getZipFileName() {
        return zipFileName;
    }

    /**
     * 解凍状況を止める
     * 
     * @param allow
     */
    public void setUnzipProgress(Boolean allow) {
        if (decompress != null) {
            decompress.setUnzipProgress(allow);
        }
    }

    public Boolean getUnzipProgress() {
        // False before any download has created a decompressor.
        return decompress != null ? decompress.getUnzipProgress() : Boolean.valueOf(false);
    }

    /**
     * Returns a new empty list when no decompressor exists.
     */
    public ArrayList<String> getFileList() {
        return decompress != null ? decompress.getFileList() : new ArrayList<String>();
    }

    /**
     * These interface callbacks are empty, so events delivered to this object itself are dropped.
     */
    public void onFinish(String string) {
    }

    public void resultFalseHandler(String errorMessage) {
    }

    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }

    /**
     * @param cat_id
     */
    public void setCatId(String cat_id) {
        // Read when a zip download starts and again when its success callback runs, so changing it
        // mid-download changes the rename target but not the temporary file name.
        catId = cat_id;
    }

    /**
     * @param _executor
     */
    public void setThread(ThreadPoolExecutor _executor) {
        // Applied only to clients created after this call.
        downloadExecutor = _executor;
    }
}
