/*
 * Extracts a zip archive into a directory on a background thread and reports through an
 * AsyncResponse delegate. The constructor creates the target directory. If the zip exists,
 * doInBackground first checks that every entry resolves inside that directory, then extracts all
 * entries and renames the one entry chosen by replaceUnzipFileName. It records the full path of
 * each extracted file, calls delegate.onFinish with success or failed, and deletes the zip. The
 * recorded list backs getFileList and deleteUnzipedFiles, and saveFile offers a separate way to
 * write downloaded bytes to disk.
 */
package com.elrevik.core.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.http.Header;

public class DCDecompress extends AsyncTask<Void, Void, Integer> {
    private String _zipFile;

    /**
     * Used both as a directory and as a string prefix joined directly to file and entry names, so
     * it must end with a separator.
     */
    private String _location;

    private Boolean unzipProgress = true;

    private String newUnzipFileName = "";

    private String oldUnzipFileName = "";

    /**
     * Full paths of files from the latest extraction; rebuilt at the start of doInBackground.
     */
    private ArrayList<String> fileList = new ArrayList<String>();

    /*
     * 解凍が終わった場合,onFinishを呼び出す メッセージ処理をdelegateに委託する
     */
    public AsyncResponse delegate = null;

    /**
     * zipFileName:zipファイルの名前 指定した保存パスはlocationに入れる アプリケ−ションの目次を作っている
     * 
     * @param zipFileName
     * @param unzipLocation
     */
    public DCDecompress(String zipFileName, String unzipLocation) {
        _zipFile = zipFileName;
        _location = unzipLocation;

        // Creates the target directory up front so it exists before extraction.
        _dirChecker("");
        unzipProgress = true;
    }

    /**
     * byte[]data:ネットワーク通信で取得した内容 指定した保存パスはlocationに入れる アプリケ−ションの目次を作っている
     * 
     * @param byteData
     * @param path
     * @param fileName
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void saveFile(byte[] byteData, String path, String fileName) throws FileNotFoundException, IOException {
        // Creates missing directories and the file. Only the file creation step can raise the
        // declared exceptions; errors while writing or closing are caught inside and not rethrown.
        File _path = new File(path);
        _path.mkdirs();

        File _file = new File(_path, fileName);
        _file.createNewFile();
        FileOutputStream fos = null;
        try {
            // 书き込みたいファイル名と, モードを指定して, ファイルオブジェクトを取得
            fos = new FileOutputStream(_file);
            // ファイルに書き込む
            fos.write(byteData);
            // データをフラッシュ
            fos.flush();
            // クローズ
            fos.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // Closes the stream when writing threw before the close above.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Counts entries in the kernel CPU directory whose whole name is cpu followed by digits. For
     * example, cpu0 to cpu3 give 4, and cpufreq is not counted. Any exception, including one from
     * a null listing, returns 1.
     */
    public int getCPUCount() {
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        // 获取CPU核心数
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch (Exception e) {
            // Default to return 1 core
            return 1;
        }
    }

    /**
     * 解凍されたファイルリスト全部削除する 
     */
    public Boolean deleteUnzipedFiles() {
        // True for an empty list; a single failed delete makes the result false, but the loop
        // still tries every file.
        Boolean allDeleteSuccess = true;

        for (int i = 0; i < fileList.size(); i++) {
            File currentFile = new File(fileList.get(i));
            boolean deleted = currentFile.delete();
            if (deleted == false) {
                allDeleteSuccess = false;
            }
        }
        return allDeleteSuccess;

    }
    
    /**
     * アプリケ−ションの目次を作っている
     * @param dir
     */
    private void _dirChecker(String dir) {
        // Plain string joining, so _location needs a trailing separator for a non-empty dir.
        File f = new File(_location + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    public void setFileName(String zipFileName) {
        this._zipFile = zipFileName;
    }

    public void setUnzipLocation(String location) {
        this._location = location;
    }

    public String getFileName() {
        return _zipFile;
    }

    public String getUnzipLocation() {
        return _location;
    }

    /**
     * ネットワーク通信が失敗した場合、delegateに通知する 
     * @param statusCode
     * @param headers
     * @param responseBody
     * @param error
     */
    public void networkFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // delegate must be set beforehand; the call is forwarded with no other handling.
        delegate.onFailure(statusCode, headers, responseBody, error);
    }

    /**
     * ZIPファイルを解凍した後、指定したファイルの名前を変更する
     */
    @Override
    protected Integer doInBackground(Void... params) {
        // The existence check uses File(parent, child), while ZipFile gets the joined string, so
        // both name the same file only when _location ends in a separator. If the zip is missing,
        // nothing is extracted and the delegate is not called.
        File file = new File(_location, _zipFile);
        fileList = new ArrayList<String>();
        
        if (file.exists()) {
            try {
                ZipFile zipFile = new ZipFile(_location + _zipFile);
                List<FileHeader> headerList = zipFile.getFileHeaders();
                // Every entry is checked before anything is extracted, so one escaping entry
                // aborts the whole archive with onFinish failed and no files written.
                for (FileHeader header : headerList) {
                    if (!isInsideLocation(header.getFileName())) {
                        throw new ZipException("Entry outside extraction folder: " + header.getFileName());
                    }
                }

                zipFile.extractAll(_location);

                Iterator<FileHeader> it = headerList.iterator();
                while (it.hasNext()) {
                    FileHeader fileHeader = it.next();
                    // Directory entries are skipped; only file entries are recorded.
                    if (!fileHeader.isDirectory()) {
                        String unzipFileName = fileHeader.getFileName();
                        // Example: after replaceUnzipFileName("12.json", "data.json"), an entry
                        // data.json is extracted, renamed to 12.json, and 12.json is the name
                        // recorded in the list. The rename result is not checked.
                        if (unzipFileName.equals(oldUnzipFileName)) {
                            unzipFileName = newUnzipFileName;

                            File from = new File(_location, oldUnzipFileName);
                            File to = new File(_location, newUnzipFileName);
                            from.renameTo(to);
                        }
                        Log.v("DCDecompress", "files:" + _location + unzipFileName);
                        fileList.add(_location + unzipFileName);
                    }
                }

                // Called on the background thread, so delegate code that touches views has to
                // switch threads itself.
                delegate.onFinish("success");
            } catch (ZipException e) {
                delegate.onFinish("failed");
            }
            // The archive is deleted after both success and failure.
            file.delete();
        }
        // The return value is fixed and onPostExecute adds nothing, so results reach callers only
        // through the delegate.
        return 1;
    }

    private boolean isInsideLocation(String entryName) {
        try {
            // Resolves both paths canonically so that .. segments are resolved. Example: base
            // /data/pkg with entry ../x gives /data/x, which fails. /data/pkg2/a also fails,
            // because the prefix tested is /data/pkg/ with its separator. An IOException counts as
            // outside.
            File base = new File(_location).getCanonicalFile();
            String basePath = base.getPath();
            String target = new File(base, entryName).getCanonicalPath();
            return target.equals(basePath) || target.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     * 解凍状況のフラグを設定する
     * 
     * @param allow
     */
    public void setUnzipProgress(Boolean allow) {
        unzipProgress = allow;
    }

    public ArrayList<String> getFileList() {
        return fileList;
    }

    public Boolean getUnzipProgress() {
        return unzipProgress;
    }

    /**
     * Takes the new name first and the old name second, and must be called before execution to
     * affect the rename.
     */
    public void replaceUnzipFileName(String newName, String oldName) {
        newUnzipFileName = newName;
        oldUnzipFileName = oldName;
    }
}
