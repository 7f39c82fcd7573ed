/*
 * A list row for one offline content category that shows download, update and delete buttons and
 * runs the download, install and removal of that category's package. setStatus maps an OCStatus to
 * the visible buttons, containers, progress indicators and subtitle. The click listeners wired in
 * init call startDownload, startDownloadLite, deleteFile or stopDownloadProgress, which move the
 * row into or out of ContentStatusDownloadOnProgress. startDownloadManager builds a
 * DCPackageDownloadManager for each run. Its onFinish callback stores the unzipped file list in
 * shared preferences, inserts POI JSON through TBDataManager for data content, and sets the final
 * status. The owner must set catId, paths, content types and executors before any button is
 * tapped, because the handlers read these fields directly.
 */
package com.seltara.sections.offlinecontent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.Global;
import com.elrevik.core.data.OfflineContentObject;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.network.AsyncResponse;
import com.elrevik.core.network.DCPackageDownloadManager;
import com.seltara.mobileapp.setting.DCSharedPreferences;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineContentListItem extends RelativeLayout {
	/**
	 * Delay in milliseconds between polls of the full download manager's percentage by
	 * updateProgressBarTask; the first poll also waits this long after the download starts.
	 */
	private static final int UPDATE_PROGRESS_INTERVAL = 500;
	/**
	 * Percentage at which a download counts as complete, and the divisor that turns the manager's
	 * 0 to 100 percentage into the 0 to 1 fraction the circular bar takes, so 50 becomes 0.5.
	 */
	public static final int MAX_PROGRESS = 100;
	/**
	 * Extra attempts at insertOfflinePoiList after a failed insert. The counter is reset once per
	 * startDownloadManager call, not per file, so all files of one install share these retries.
	 */
	private static final int MAX_RETRY_TIME_OF_INSERT_POILIST = 3;

	/**
	 * Manager of the most recent full download. updateProgressBarTask, deleteFile and
	 * stopDownloadProgress read it; it stays null until the first full download starts.
	 */
	private DCPackageDownloadManager downloadManager = null;
	private String catId = null;
	/**
	 * Folder the full package is extracted into; startDownload passes it to startDownloadManager.
	 */
	private String unzipPath = null;
	private String downloadPath = null;
	private Context context = null;
	private OfflineContentObject.OfflineContentType contentType = null;

	/**
	 * Created on the thread that builds the view, and used only to schedule updateProgressBarTask
	 * polls and remove them again.
	 */
	private Handler updateProgressBarHandler = new Handler();

	/**
	 * Both flags are set to true on entering ContentStatusDownloadOnProgress and are cleared on
	 * stop, completion and failure; callers read them through downloadingFiles and unzippingFiles.
	 */
	private Boolean downloading = false;
	/**
	 * True while a lite download started from a lite button is running. onFinish reads it to skip
	 * the database write for catId and to choose ContentStatusDownloadLiteOnly as the final state.
	 */
	private Boolean isLiteDownload = false;
	private Boolean unzipping = false;

	private TextView titleTextView;
	private TextView subTitleTextView;
	private TextView subTitleBTextView;
	private RelativeLayout deleteButtonFrameLayout;
	private TextView deleteButtonTextView;
	private RelativeLayout updateButtonFrameLayout;
	private TextView updateButtonTextView;
	private RelativeLayout updateLiteButtonFrameLayout;
	private TextView updateLiteButtonTextView;
	private FrameLayout downloadButtonFrameLayout;
	private TextView downloadButtonTextView;
	private FrameLayout downloadLiteButtonFrameLayout;
	private TextView downloadLiteButtonTextView;
	private FrameLayout blankView;
	private LinearLayout downloadUpdateContainer;
	private LinearLayout deleteContainer;
	private HoloCircularProgressBar holoCircularProgressBar;

	private String subTitleString = "";
	private String subTitleFileSizeString = "";
	private String subTitleFileSizeLiteString = "";

	/**
	 * Resource id passed to the last setSubTitle call, kept so that updateSubTitle can rebuild the
	 * text when a file size changes.
	 */
	private int subTitleId;
	private int insertDataRetryCounter = 0;

	/**
	 * Paths of the files extracted from the last package. They are stored as fileList.toString()
	 * under "unzippedFileList_" plus catId, and deleteFile removes each one.
	 */
	private ArrayList<String> fileList = new ArrayList<String>();
	/**
	 * Main-looper handler built anew by each deleteFile call. It receives one message after the
	 * background deletion, so the database and view updates run on the UI thread.
	 */
	private Handler mDeleteHandler;

	private static final int view_layout = R.layout.offline_content_list_item;
	private static final int rTitle = R.id.offline_content_list_item_title;
	private static final int rSubTitle = R.id.offline_content_list_item_sub_title;
	private static final int rSubTitleB = R.id.offline_content_list_item_sub_title_b;
	private static final int rDeleteButton = R.id.offline_content_list_item_delete_button;
	private static final int rDeleteButtonText = R.id.offline_content_list_item_delete_button_text;
	private static final int rUpdateButton = R.id.offline_content_list_item_update_button;
	private static final int rUpdateButtonText = R.id.offline_content_list_item_update_button_text;
	private static final int rUpdateLiteButton = R.id.offline_content_list_item_update_lite_button;
	private static final int rUpdateLiteButtonText = R.id.offline_content_list_item_update_lite_button_text;
	private static final int rDownloadButton = R.id.offline_content_list_item_download_button;
	private static final int rDownloadButtonText = R.id.offline_content_list_item_download_button_text;
	private static final int rDownloadLiteButton = R.id.offline_content_list_item_download_lite_button;
	private static final int rDownloadLiteButtonText = R.id.offline_content_list_item_download_lite_button_text;
	private static final int rBlankView = R.id.offline_content_blank;
	private static final int rProgressBar = R.id.offline_content_list_item_progress_bar;
	private static final int rDownloadUpdateContainer = R.id.offline_content_download_update_container;
	private static final int rDeleteContainer = R.id.offline_content_delete_container;

	/**
	 * currentStatus is the state setStatus last applied. lastStatus is a snapshot taken before a
	 * download begins, so cancel and failure paths can return the row to it.
	 */
	private OCStatus currentStatus;
	private OCStatus lastStatus;

	/**
	 * Zip starts the progress polling and Ascii does not; both go through the same
	 * download-and-extract call on the manager.
	 */
	public enum DownloadDataType {
		Ascii, Zip
	}

	/**
	 * States rendered by setStatus; the two WithUpdate states produce the same layout.
	 */
	public enum OCStatus {
		ContentStatusNotYetDownloaded,
		ContentStatusDownloadFullWithUpdate,
		ContentStatusDownloadLiteWithUpdate,
		ContentStatusDownloadFullAndUpdateLite,
		ContentStatusDownloadFullOnly,
		ContentStatusDownloadLiteOnly,
		ContentStatusDownloadOnProgress,
		ContentStatusNotAvailable
	}

	/**
	 * Executor given to the full download manager in startDownloadManager; it must be set before
	 * startDownload runs.
	 */
	public void setThread(ThreadPoolExecutor _executor) {
		downloadExecutor = _executor;
	}

	/**
	 * Each constructor inflates the row layout into this view before init, because init looks up
	 * the inflated children by id.
	 */
	public OfflineContentListItem(Context context) {
		super(context);
		this.context = context;
		LayoutInflater view_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view_inflater.inflate(view_layout, this, true);
		init();
	}

	public OfflineContentListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater view_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view_inflater.inflate(view_layout, this, true);
		init();
	}

	public OfflineContentListItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater view_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view_inflater.inflate(view_layout, this, true);
		init();
	}

	/**
	 * Finds the child views and attaches the click handlers. The update and download buttons both
	 * start a full download and log a tracking event tagged with catId. The lite buttons set
	 * isLiteDownload first, and tapping the circular progress bar cancels whatever download is
	 * running.
	 */
	private void init() {
		titleTextView = (TextView) findViewById(rTitle);
		subTitleTextView = (TextView) findViewById(rSubTitle);
		subTitleBTextView = (TextView) findViewById(rSubTitleB);
		deleteButtonFrameLayout = (RelativeLayout) findViewById(rDeleteButton);
		deleteButtonTextView = (TextView) findViewById(rDeleteButtonText);
		updateButtonFrameLayout = (RelativeLayout) findViewById(rUpdateButton);
		updateButtonTextView = (TextView) findViewById(rUpdateButtonText);
		updateLiteButtonFrameLayout = (RelativeLayout) findViewById(rUpdateLiteButton);
		updateLiteButtonTextView = (TextView) findViewById(rUpdateLiteButtonText);
		downloadButtonFrameLayout = (FrameLayout) findViewById(rDownloadButton);
		downloadButtonTextView = (TextView) findViewById(rDownloadButtonText);
		downloadLiteButtonFrameLayout = (FrameLayout) findViewById(rDownloadLiteButton);
		downloadLiteButtonTextView = (TextView) findViewById(rDownloadLiteButtonText);
		blankView = (FrameLayout) findViewById(rBlankView);
		downloadUpdateContainer = (LinearLayout) findViewById(rDownloadUpdateContainer);
		deleteContainer = (LinearLayout) findViewById(rDeleteContainer);
		holoCircularProgressBar = (HoloCircularProgressBar) findViewById(rProgressBar);

		updateButtonFrameLayout
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Global.AppGlobal
								.setWTEventTracking("/TB/Menu/DownloadContent",
										"Download Content event",
										"menu_event_update_" + catId);
						startDownload();
					}
				});
		updateLiteButtonFrameLayout
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						isLiteDownload = true;
						startDownloadLite();// isLiteDownload = true shall be
											// called earlier than startdownload

					}
				});
		downloadButtonFrameLayout
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						startDownload();
						Global.AppGlobal
								.setWTEventTracking("/TB/Menu/DownloadContent",
										"Download Content event",
										"menu_event_download_" + catId);
					}
				});
		downloadLiteButtonFrameLayout
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same order as the lite update button: if the flag were not set first,
						// startDownloadLite would not switch the row to the progress state.
						isLiteDownload = true;
						startDownloadLite();
					}
				});
		deleteButtonFrameLayout
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Global.AppGlobal
								.setWTEventTracking("/TB/Menu/DownloadContent",
										"Download Content event",
										"menu_event_delete_" + catId);
						deleteFile();
					}
				});
		holoCircularProgressBar
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						stopDownloadProgress();
					}
				});
	}

	// to keep record of fileList
	public void loadFileListFromSharedPref() {
		// Restore preferences
		SharedPreferences mPrefs = getContext().getSharedPreferences(
				"unzippedFileList", Context.MODE_PRIVATE);

		// The stored value has the ArrayList.toString form written by onFinish, for example
		// "[/a/x.json, /a/y.json]".
		String unzippedFileList = mPrefs.getString("unzippedFileList_" + catId,
				"");

		if (unzippedFileList != "") {
			// Splitting on commas gives "[/a/x.json" and " /a/y.json]". The loop strips the
			// brackets, but the leading space on later items stays, and deleteFile removes spaces
			// again before it builds File objects.
			fileList = new ArrayList<String>(Arrays.asList(unzippedFileList
					.split(",")));
			for (int i = 0; i < fileList.size(); i++) {
				String newStr = fileList.get(i).replace("[", "").replace("]", "");
				fileList.set(i, newStr);
			}
		}

		// Save string for fileList
		SharedPreferences.Editor mEditor = mPrefs.edit();
		// Writes the list back in toString form, so the stored format stays the one the split
		// above parses; the key is rewritten even when nothing new was loaded.
		String saveFileList = fileList.toString();
		mEditor.putString("unzippedFileList_" + catId, saveFileList).commit(); // saving string of fileList
	}

	/**
	 * Reloads the five button labels from string resources; the lite update and lite download
	 * buttons reuse the full buttons' strings.
	 */
	public void update() {
		deleteButtonTextView.setText(R.string.OfflineContent_Btn_Delete);
		updateButtonTextView.setText(R.string.OfflineContent_Btn_Update);
		downloadButtonTextView.setText(R.string.OfflineContent_Btn_Download);
		updateLiteButtonTextView.setText(R.string.OfflineContent_Btn_Update);
		downloadLiteButtonTextView.setText(R.string.OfflineContent_Btn_Download);
	}

	/**
	 * A null second subtitle hides that line. A later setStatus replaces both lines through
	 * setSubTitle.
	 */
	public void setTitleAndSubTitle(String titleString, String subTitleString,
			String subTitleBString) {
		titleTextView.setText(titleString);
		subTitleTextView.setText(subTitleString);
		if (subTitleBString == null) {
			subTitleBTextView.setVisibility(View.GONE);
		} else {
			subTitleBTextView.setVisibility(View.VISIBLE);
			subTitleBTextView.setText(subTitleBString);
		}
	}

	public void setTitle(String titleString) {
		titleTextView.setText(titleString);
	}

	/**
	 * Builds the subtitle from a string resource and the stored sizes. If the resource contains
	 * "%s" and a lite size is known, the template text itself is not used: line one becomes the
	 * full label plus the full size, and line two becomes the lite label plus the lite size. Line
	 * two is hidden only in ContentStatusDownloadLiteOnly, which setStatus sets before calling
	 * here.
	 */
	public void setSubTitle(int stringId) {
		subTitleId = stringId;
		String subTitle = (String) getResources().getText(stringId);
		Log.v("OfflineContentListItem", "setSubTitle:" + subTitle);
		String sizeWith = subTitleFileSizeString;
		String sizeWithB = "";
		if (subTitleFileSizeLiteString != null
				&& !subTitleFileSizeLiteString.isEmpty())
			sizeWithB = subTitleFileSizeLiteString;

		if (subTitle.contains("%s") && !sizeWithB.equals("")) {
			String tmp = getResources().getString(
					R.string.OfflineContent_Btn_Download_Full)
					+ ", " + sizeWith;
			subTitleTextView.setText(tmp);
			tmp = getResources().getString(
					R.string.OfflineContent_Btn_Download_Lite)
					+ ", " + sizeWithB;
			subTitleBTextView.setText(tmp);
			if (currentStatus != OCStatus.ContentStatusDownloadLiteOnly){
				subTitleBTextView.setVisibility(View.VISIBLE);
			}else{
				subTitleBTextView.setVisibility(View.GONE);
			}
		} else {
			subTitleBTextView.setVisibility(View.GONE);
			// With no lite size, "%s" is filled with the full size, so a template "Size %s" with
			// "12 MB" gives "Size 12 MB". With no full size, the template is shown unchanged.
			if (!sizeWith.equals("")) {
				subTitleString = subTitle.replace("%s", sizeWith);
			} else {
				subTitleString = subTitle;
			}
			// The no-update label always gets the full size appended, so label L and size S give
			// "L, S". An empty size leaves a trailing ", ".
			if (stringId == R.string.OfflineContent_Label_NoUpdate) {
				subTitleString = String.format("%s, %s", subTitleString,
						sizeWith);// add file size in subtitle
			}
			subTitleTextView.setText(subTitleString);
			subTitleBTextView.setVisibility(View.GONE);
		}
	}

	public void updateSubTitle() {
		setSubTitle(subTitleId);
	}

	/**
	 * The stored full size is also what onFinish records in DCSharedPreferences under catId the
	 * first time a full install succeeds.
	 */
	public void setFileSize(String fileSize) {
		subTitleFileSizeString = fileSize;
		updateSubTitle();
	}

	public void setFileSizeLite(String fileSize) {
		subTitleFileSizeLiteString = fileSize;
		updateSubTitle();
	}

	/**
	 * Deletes the extracted files on the global thread pool, then hands control to the main-thread
	 * handler. The handler clears catId from DCSharedPreferences, marks the deletion in
	 * TBDataManager and shows ContentStatusDownloadLiteOnly. It runs whether or not every file was
	 * removed, and it is created before the runnable is queued so that it exists when the runnable
	 * sends its message.
	 */
	public void deleteFile() {

		mDeleteHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message inputMessage) {
				Log.d("OfflineContentListItem",
						"OfflineContentListItem - handleMessage");
				DCSharedPreferences.removeKey(catId);

				TBDataManager.setOfflineContentDeleteCompleted(catId);

				setStatus(OCStatus.ContentStatusDownloadLiteOnly);
			}
		};

		final Runnable runnable = new Runnable() {
			public void run() {

				Log.d("OfflineContentListItem",
						"OfflineContentListItem - run");

				// cancel unzip progress
				if (downloadManager != null
						&& downloadManager.getUnzipProgress()) {
					downloadManager.setUnzipProgress(false);
				}

				Boolean allDeleteSuccess = true;
				for (int i = 0; i < fileList.size(); i++) {
					String pathString = fileList.get(i);
					// remove special characters
					pathString = pathString.replaceAll(" ", "");
					pathString = pathString.replaceAll("\\[", "");
					pathString = pathString.replaceAll("\\]", "");

					File currentFile = new File(pathString);

					// Each failed delete is only logged, and the loop moves on to the next path.
					boolean deleted = currentFile.delete();
					if (deleted == false) {
						allDeleteSuccess = false;
						Log.v("OfflineContentListItem", "remove file failed:"
								+ pathString);
					} else {
						Log.v("OfflineContentListItem", "remove file success:"
								+ pathString);
					}
				}
				if (allDeleteSuccess == false) {
				}
				Log.d("OfflineContentListItem",
						"OfflineContentListItem - after run");
				// The message carries no data; only its arrival triggers the handler.
				mDeleteHandler.sendMessage(new Message());
			}
		};
		// use thread pool to execute the delete action.
		Global.AppGlobal.addTaskToGlobalThreadPoolExecutor(runnable);
	}

	/**
	 * Clears the lite flag, takes a snapshot of the status for cancel or failure, and shows
	 * progress. It then sends {"CategoryId": catId, "Device": "Android"} to downloadPath and
	 * extracts the result into unzipPath, with progress polling.
	 */
	public void startDownload() {
		isLiteDownload = false;
		lastStatus = currentStatus; // record current status
		setStatus(OCStatus.ContentStatusDownloadOnProgress);
		JSONObject bodyParam = new JSONObject();
		try {
			bodyParam.put("CategoryId", catId);
			bodyParam.put("Device", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startDownloadManager(context, unzipPath, downloadPath, bodyParam,
				DownloadDataType.Zip, false);
	}

	/**
	 * Acts only for ids containing "_image". It strips that part, so "12_image" becomes "12", and
	 * downloads into unzipPathLite as Ascii, without progress polling.
	 */
	public void startDownloadLite() {
		Log.d("OfflineContentListItem", "Start download lite");
		lastStatus = currentStatus; // record current status
		// The progress state is shown only when a lite button set the flag. The image branch of
		// onFinish calls this method with the flag false, so the row keeps
		// ContentStatusDownloadFullOnly while the lite data loads in the background.
		if (isLiteDownload) {
			setStatus(OCStatus.ContentStatusDownloadOnProgress);
		}
		try {
			if (catId.contains("_image")) {
				// Image content
				JSONObject bodyParam = new JSONObject();
				bodyParam.put("CategoryId", catId.replace("_image", ""));
				bodyParam.put("Device", "Android");
				startDownloadManager(context, unzipPathLite, downloadPath,
						bodyParam, DownloadDataType.Ascii, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A forced stop cancels polling, hides the bar and restores lastStatus. Otherwise the bar is
	 * filled to 1, which is 100 percent. downloading is cleared in both cases, but unzipping is
	 * cleared only on a forced stop.
	 */
	public void stopDownload(Boolean forceStop) {
		if (forceStop) {
			updateProgressBarHandler.removeCallbacks(updateProgressBarTask);
			holoCircularProgressBar.setVisibility(GONE);
			unzipping = false;
			setStatus(lastStatus);

		} else {
			setProgress((float) 1);
		}
		downloading = false;
	}

	// for stop download progress
	public void stopDownloadProgress() {
		// only the lite manager exists when a lite download was started on its own
		if (downloadManager != null) {
			// cancelRequests with true also interrupts requests already running for this context,
			// and each manager then removes its partly written file.
			downloadManager.getHttpClient().cancelRequests(context, true);
			downloadManager.removeDownloadingFile();
		}
		if (downloadManagerLite != null) {
			downloadManagerLite.getHttpClient().cancelRequests(context, true);
			downloadManagerLite.removeDownloadingFile();
		}

		stopDownload(true);
	}

	public void setProgress(float progress) {
		holoCircularProgressBar.setProgress(progress);
	}

	/**
	 * Hides the circular bar first, so only ContentStatusDownloadOnProgress shows it again.
	 * currentStatus is assigned before setSubTitle because setSubTitle reads it to decide whether
	 * line two is shown. blankView fills the space of a hidden button in the states that show a
	 * single button.
	 */
	public void setStatus(OCStatus status) {
		currentStatus = status;
		Log.d("OfflineContentListItem", "status:" + status);
		Log.d("OfflineContentListItem", "this.contentType:" + this.contentType);
		holoCircularProgressBar.setVisibility(GONE);
		ProgressBar bar;
		switch (status) {
		case ContentStatusNotYetDownloaded:
			this.downloadUpdateContainer.setVisibility(View.VISIBLE);
			// Map content has no lite package, so only the full download button appears on a first
			// download.
			if (this.contentType == OfflineContentObject.OfflineContentType.OfflineContentTypeMap) {
				downloadButtonFrameLayout.setVisibility(View.VISIBLE);
				downloadLiteButtonFrameLayout.setVisibility(View.GONE);
				updateButtonFrameLayout.setVisibility(View.GONE);
				updateLiteButtonFrameLayout.setVisibility(View.GONE);
				blankView.setVisibility(View.VISIBLE);
			} else {
				downloadButtonFrameLayout.setVisibility(View.VISIBLE);
				downloadLiteButtonFrameLayout.setVisibility(View.VISIBLE);
				updateButtonFrameLayout.setVisibility(View.GONE);
				updateLiteButtonFrameLayout.setVisibility(View.GONE);
				blankView.setVisibility(View.GONE);
			}
			deleteContainer.setVisibility(View.GONE);
			setSubTitle(R.string.OfflineContent_Label_FirstTimeDownload);
			break;

		case ContentStatusNotAvailable:
			this.downloadUpdateContainer.setVisibility(View.GONE);
			deleteContainer.setVisibility(View.GONE);
			setSubTitle(R.string.OfflineContent_Label_NotAvailable);
			break;

		case ContentStatusDownloadFullOnly:
			this.downloadUpdateContainer.setVisibility(View.GONE);
			deleteContainer.setVisibility(View.VISIBLE);
			setSubTitle(R.string.OfflineContent_Label_NoUpdate);
			// Hides the indeterminate install spinner that downloadCompleted showed when the
			// transfer reached 100 percent.
			bar = (ProgressBar) findViewById(R.id.offline_content_list_item_install_progressbar);
			bar.setVisibility(View.GONE);
			break;

		case ContentStatusDownloadFullWithUpdate:
			this.downloadUpdateContainer.setVisibility(View.VISIBLE);
			downloadButtonFrameLayout.setVisibility(View.GONE);
			downloadLiteButtonFrameLayout.setVisibility(View.GONE);
			updateButtonFrameLayout.setVisibility(View.VISIBLE);
			updateLiteButtonFrameLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			deleteContainer.setVisibility(View.VISIBLE);
			setSubTitle(R.string.OfflineContent_Label_UpdateAvailable);
			break;

		case ContentStatusDownloadLiteWithUpdate:
			this.downloadUpdateContainer.setVisibility(View.VISIBLE);
			downloadButtonFrameLayout.setVisibility(View.GONE);
			downloadLiteButtonFrameLayout.setVisibility(View.GONE);
			updateButtonFrameLayout.setVisibility(View.VISIBLE);
			updateLiteButtonFrameLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			deleteContainer.setVisibility(View.VISIBLE);
			setSubTitle(R.string.OfflineContent_Label_UpdateAvailable);
			break;

		case ContentStatusDownloadFullAndUpdateLite:
			this.downloadUpdateContainer.setVisibility(View.VISIBLE);
			downloadButtonFrameLayout.setVisibility(View.GONE);
			downloadLiteButtonFrameLayout.setVisibility(View.GONE);
			updateButtonFrameLayout.setVisibility(View.VISIBLE);
			updateLiteButtonFrameLayout.setVisibility(View.GONE);
			blankView.setVisibility(View.VISIBLE);
			deleteContainer.setVisibility(View.VISIBLE);
			setSubTitle(R.string.OfflineContent_Label_UpdateAvailable);
			break;

		// deleteFile ends in this state, which offers only a full download and no delete button.
		case ContentStatusDownloadLiteOnly:
			this.downloadUpdateContainer.setVisibility(View.VISIBLE);
			downloadButtonFrameLayout.setVisibility(View.VISIBLE);
			downloadLiteButtonFrameLayout.setVisibility(View.GONE);
			updateButtonFrameLayout.setVisibility(View.GONE);
			updateLiteButtonFrameLayout.setVisibility(View.GONE);
			blankView.setVisibility(View.VISIBLE);
			deleteContainer.setVisibility(View.GONE);
			setSubTitle(R.string.OfflineContent_Label_FirstTimeDownload);
			break;

		case ContentStatusDownloadOnProgress:
			this.downloading = true;
			this.unzipping = true;
			this.downloadUpdateContainer.setVisibility(View.GONE);
			deleteContainer.setVisibility(View.GONE);
			holoCircularProgressBar.setVisibility(VISIBLE);
			setSubTitle(R.string.Downloading);
			break;
		}
	}

	/**
	 * Key for the stored file list, the DCSharedPreferences size entry, tracking labels and the
	 * TBDataManager install records.
	 */
	public void setCatId(String id) {
		this.catId = id;
	}

	public String getCatId() {
		return this.catId;
	}

	public void setUnzipPath(String path) {
		this.unzipPath = path;
	}

	public String getUnzipPath() {
		return this.unzipPath;
	}

	public void setDownloadPath(String path) {
		this.downloadPath = path;
	}

	public String getDownloadPath() {
		return this.downloadPath;
	}

	/**
	 * Passed to the download managers and used for runOnUiThread. onFinish updates the view only
	 * when this context is an Activity.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public void setContentType(OfflineContentObject.OfflineContentType contentType) {
		this.contentType = contentType;
	}

	public OfflineContentObject.OfflineContentType getContentType() {
		return this.contentType;
	}

	public OCStatus getCurrentStatus() {
		return currentStatus;
	}

	public Boolean downloadingFiles() {
		return downloading;
	}

	public Boolean unzippingFiles() {
		return unzipping;
	}

	protected void hideProgressBar() {
		holoCircularProgressBar.setVisibility(GONE);
	}

	/**
	 * Set through setThread and handed to each full download manager.
	 */
	private ThreadPoolExecutor downloadExecutor = null;

	/**
	 * Manager of the most recent lite download; stopDownloadProgress cancels it together with the
	 * full one.
	 */
	public DCPackageDownloadManager downloadManagerLite = null;

	/**
	 * Id given to the lite manager and recorded in TBDataManager, with its size, when a lite data
	 * install completes.
	 */
	public String catIdLite = null;

	public String unzipPathLite = null;

	/**
	 * For lite runs, chooses in onFinish between the JSON install branch and the image branch.
	 */
	public OfflineContentObject.OfflineContentType contentTypeLite = null;

	public ThreadPoolExecutor downloadExecutorLite = null;

	/**
	 * Builds a new manager and its delegate, puts the manager in the full or lite slot, and starts
	 * the transfer. The delegate's onErrorResponse, onResponse and resultFalseHandler only log;
	 * all state changes come from onFailure and onFinish.
	 */
	private void startDownloadManager(final Context context,
			String unzipPathInput, String downloadPathInput,
			JSONObject jsonParam, DownloadDataType downloadDataType,
			final Boolean isLiteMode) {
		// Resets the shared retry budget used by the insert loop in onFinish.
		this.insertDataRetryCounter = 0;

		
		if (isLiteMode){
			Log.d("DownloadContent","[Lite]startDownloadManager");
		}
		
		DCPackageDownloadManager dm = new DCPackageDownloadManager();
		final DCPackageDownloadManager dm_reference = dm;
		dm.delegate = new AsyncResponse() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (isLiteMode){
					Log.d("DownloadContent","[Lite][AsyncResponse] onErrorResponse");
				}else{
					Log.d("DownloadContent","[Normal][AsyncResponse] onErrorResponse");
				}	
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (isLiteMode){
					Log.d("DownloadContent","[Lite][AsyncResponse] onFailure");
				}else{
					Log.d("DownloadContent","[Normal][AsyncResponse] onFailure");
				}
				// Resets the flags and stops polling before restoring the earlier status, so the
				// bar does not come back on the next poll.
				hideProgressBar();
				unzipping = false;
				downloading = false;
				updateProgressBarHandler.removeCallbacks(updateProgressBarTask);
				// The status from before the download is restored, and then the subtitle is
				// replaced with the failure text.
				setStatus(lastStatus);
				setSubTitle(R.string.OfflineContent_Alert_UpdateFailed);
			}

			@Override
			public void onResponse(JSONObject response) {
				if (isLiteMode){
					Log.d("DownloadContent","[Lite][AsyncResponse] onResponse");
				}else{
					Log.d("DownloadContent","[Normal][AsyncResponse] onResponse");
				}	
			}

			@Override
			public void resultFalseHandler(String errorCode) {
				if (isLiteMode){
					Log.d("DownloadContent","[Lite][AsyncResponse] resultFalseHandler");
				}else{
					Log.d("DownloadContent","[Normal][AsyncResponse] resultFalseHandler");
				}	
			}

			@Override
			public void onFinish(String direction) {
			
				if (isLiteMode){
					Log.d("DownloadContent","[Lite][AsyncResponse] onFinish");
				}else{
					Log.d("DownloadContent","[Normal][AsyncResponse] onFinish");
				}
				if (direction == "success") {
					// record the list of file generated from unzip package;
					fileList = dm_reference.getFileList();

					// Restore preferences
					SharedPreferences mPrefs = getContext()
							.getSharedPreferences("unzippedFileList", Context.MODE_PRIVATE);

					// Save string for fileList
					SharedPreferences.Editor mEditor = mPrefs.edit();
					// Saved in the same toString form that loadFileListFromSharedPref parses, so
					// deleteFile can find these files after a restart. A later run for the same
					// catId overwrites the entry.
					String saveFileList = fileList.toString();
					mEditor.putString("unzippedFileList_" + catId, saveFileList)
							.commit(); // saving string of fileList

					String unzippedFileList = mPrefs.getString("unzippedFileList_" + catId,
							"");
					OfflineContentObject.OfflineContentType type = contentType;
					// Lite runs use contentTypeLite and full runs use contentType to choose the
					// install branch below.
					OfflineContentObject.OfflineContentType selType = isLiteMode ? contentTypeLite : contentType;

					// in case of lite download, dont write db
					if (!isLiteDownload) {
						// update database
						TBDataManager.setOfflineContentInstalledCompleted(
								catId, new Date());
						//write the file size to shared preference
						
						String size = DCSharedPreferences.getSharedPreferences().getString(catId, "");
						// Only the first recorded size is kept: if a size is already stored under
						// catId, it is not overwritten.
						if (TextUtils.isEmpty(size)){
							SharedPreferences.Editor editor = DCSharedPreferences.getSharedPreferences().edit();
							editor.putString(catId, subTitleFileSizeString);
							editor.commit();
						}
					}
					if (unzippedFileList != "") {
						fileList = new ArrayList<String>(Arrays
								.asList(unzippedFileList
										.split(",")));// retrieve the fileList
														// from SharedPref
					}

					if (selType == OfflineContentObject.OfflineContentType.OfflineContentTypeData) {
						Log.d("DownloadContent","Installing json data...");
						String jsonString = "";
						Boolean finalResult = true;
						// Iterates the manager's own list, not the one read back from preferences
						// above.
						fileList = dm_reference.getFileList();
						for (int i = 0; i < fileList.size(); i++) {
							String unzippedFile = fileList.get(i);
							// Files are read as UTF-16LE. A read exception marks the install as
							// failed and the file is skipped.
							try {
								jsonString = TBDataManager.loadJSONFromFilePath(
										context, unzippedFile, "UTF-16LE");
							} catch (Exception e) {
								finalResult = false;
								continue;
							}
							Log.v("OfflineContentListItem", "jsonString:"
									+ jsonString);
							// Starts as an empty array, so a null read or a JSON object without
							// "PoiList" still leads to an insert call, with nothing to insert.
							JSONArray poiListArray = new JSONArray();
							if (jsonString != null) {
								// parsing the json file.
								try {
									JSONObject jObject = new JSONObject(
											jsonString);
									poiListArray = jObject
											.getJSONArray("PoiList");
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							Boolean insertResult = TBDataManager
									.insertOfflinePoiList(poiListArray);
							// Retries draw on the shared counter. If the first file fails twice
							// and then succeeds, the counter is 2, so a second failing file gets
							// one retry before the counter reaches 3 and the install is marked
							// failed.
							while (insertResult == false
									&& insertDataRetryCounter < MAX_RETRY_TIME_OF_INSERT_POILIST) {
								insertDataRetryCounter++;
								insertResult = TBDataManager
										.insertOfflinePoiList(poiListArray);
							}
							if (insertResult == false) {
								finalResult = false;
							}

						}
						// View updates go through runOnUiThread so they run on the UI thread
						// whichever thread calls onFinish.
						if (finalResult) {
							if (context instanceof Activity) {
								((Activity) context)
										.runOnUiThread(new Runnable() {
											public void run() {
												Log.v("OfflineContentListItem",
														"update complete");
												hideProgressBar();
												unzipping = false;
												// A lite data install records catIdLite, stores its
												// lite size on first install and ends in
												// ContentStatusDownloadLiteOnly; a full data install
												// ends in ContentStatusDownloadFullOnly.
												if (isLiteDownload == true) {
													isLiteDownload = false; // reset
													setStatus(OCStatus.ContentStatusDownloadLiteOnly); // update status
													// update database
													TBDataManager
															.setOfflineContentInstalledCompleted(
																	catIdLite,
																	new Date());
													String size = DCSharedPreferences.getSharedPreferences().getString(catIdLite, "");
													if (TextUtils.isEmpty(size)){
														SharedPreferences.Editor editor = DCSharedPreferences.getSharedPreferences().edit();
														editor.putString(catIdLite, subTitleFileSizeLiteString);
														editor.commit();
													}
												} else {
													setStatus(OCStatus.ContentStatusDownloadFullOnly); // update status
												}
											}
										});
							}
						} else {
							Log.v("OfflineContentListItem", "update failed1");
							if (context instanceof Activity) {
								((Activity) context)
										.runOnUiThread(new Runnable() {
											public void run() {
												Log.v("OfflineContentListItem",
														"update failed2");
												hideProgressBar();
												unzipping = false;
												setStatus(lastStatus);
												setSubTitle(R.string.OfflineContent_Alert_UpdateFailed);
											}
										});
							}
						}
					} else {
						// Image content is marked installed under catId without any database
						// insert of its files.
						Log.d("DownloadContent", "Installing image data...");
						// update database
						TBDataManager.setOfflineContentInstalledCompleted(
								catId, new Date());
						Log.v("OfflineContentListItem", "unzip done1");
						if (context instanceof Activity) {
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									Log.v("OfflineContentListItem", "unzip done2");
									hideProgressBar();
									unzipping = false;
									// lastStatus is set to ContentStatusDownloadFullOnly so that a
									// failure in the chained lite download below returns the row
									// to this state instead of the state from before the image
									// download.
									lastStatus = OCStatus.ContentStatusDownloadFullOnly;
									setStatus(OCStatus.ContentStatusDownloadFullOnly);// update status

									isLiteDownload = false;
									startDownloadLite();// download data for
														// lite

								}
							});
						}
					}
				} else {
					// A failed extraction restores the status from before the download and shows
					// the failure text in place of the normal subtitle.
					Log.v("OfflineContentListItem", "unzip failed");
					hideProgressBar();
					unzipping = false;
					setStatus(lastStatus);
					setSubTitle(R.string.OfflineContent_Alert_UpdateFailed);
				}
			}
		};

		final DCPackageDownloadManager dm_ref = dm;
		// Every override only logs. Progress comes from polling the manager, and the outcome comes
		// from the delegate above.
		FileAsyncHttpResponseHandler dlManagerHandler = new FileAsyncHttpResponseHandler(
				context) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				if (isLiteMode){
					Log.d("DownloadContent","[FileAsyncHttpResponseHandler][Lite] onSuccess");
				}else{
					Log.d("DownloadContent","[FileAsyncHttpResponseHandler][Normal] onSuccess");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] bytes, Throwable error) {
				if (isLiteMode){
					Log.d("DownloadContent","[FileAsyncHttpResponseHandler][Lite] onFailure");
				}else{
					Log.d("DownloadContent","[FileAsyncHttpResponseHandler][Normal] onFailure");
				}	
			}

			@Override
			public void onFinish() {
				if (isLiteMode){
					Log.d("DownloadContent","[FileAsyncHttpResponseHandler][Lite] onFinish");
				}else{
					Log.d("DownloadContent","[FileAsyncHttpResponseHandler][Normal] onFinish");
				}	
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File file) {
				if (isLiteMode){
					Log.d("DownloadContent","[FileAsyncHttpResponseHandler][Lite] onFailure2");
				}else{
					Log.d("DownloadContent","[FileAsyncHttpResponseHandler][Normal] onFailure2");
				}	
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				if (isLiteMode){
					Log.d("DownloadContent","[FileAsyncHttpResponseHandler][Lite] onSuccess2");
				}else{
					Log.d("DownloadContent","[FileAsyncHttpResponseHandler][Normal] onSuccess2");
				}	
			}
		};
		
		// Lite runs go in downloadManagerLite with the lite executor and catIdLite. Full runs
		// replace downloadManager, which updateProgressBarTask then polls.
		File unzipTargetFolder;
		if(isLiteMode){
			Log.d("DownloadContent", "[StartDownloadManager] Lite start");
			if (downloadManagerLite != null){
				downloadManagerLite = null;
			}
			downloadManagerLite = dm_ref;
			dm_ref.setThread(downloadExecutorLite);
			dm_ref.setCatId(catIdLite);
			unzipTargetFolder = new File(unzipPathInput);
		}else{
			Log.d("DownloadContent", "[StartDownloadManager] Normal start");
			if (downloadManager != null){
				downloadManager = null;
			}
			downloadManager = dm_ref;
			
			dm_ref.setThread(downloadExecutor);
			
			dm_ref.setCatId(catId);
			unzipTargetFolder = new File(unzipPathInput);
		}
		
		
		// Only Zip downloads reset the bar to 0 and schedule the first poll,
		// UPDATE_PROGRESS_INTERVAL milliseconds later.
		if (downloadDataType == DownloadDataType.Zip) {
			Log.d("DownloadManager", "startDownloadZipAndExtractTo:"
					+ downloadPathInput + " param:" + jsonParam);
			dm_ref.startDownloadZipAndExtractTo(context, downloadPathInput,
					jsonParam,
					unzipTargetFolder,
					dlManagerHandler);
			// update progress bar...
			setProgress(0);
			updateProgressBarHandler.postDelayed(updateProgressBarTask,
					UPDATE_PROGRESS_INTERVAL);
		} else {
			Log.d("DownloadManager", "startDownloadASCII:" + downloadPathInput
					+ " param:" + jsonParam);
			dm_ref.startDownloadZipAndExtractTo(context, downloadPathInput,
					jsonParam,
					unzipTargetFolder,
					dlManagerHandler);
		}
	}

	/**
	 * Reads only the full manager. A value of 37 sets the bar to 0.37 and schedules the next poll;
	 * at MAX_PROGRESS or above, polling stops and downloadCompleted switches the row to the
	 * install phase.
	 */
	Runnable updateProgressBarTask = new Runnable() {

		public void run() {
			setProgress((float) downloadManager.getProgressPercentage()
					/ MAX_PROGRESS);
			if (downloadManager.getProgressPercentage() < MAX_PROGRESS)
				updateProgressBarHandler.postDelayed(updateProgressBarTask,
						UPDATE_PROGRESS_INTERVAL);
			else {
				downloadCompleted();
				updateProgressBarHandler.removeCallbacks(updateProgressBarTask);
			}
		}
	};

	/**
	 * Marks the transfer as finished and hides the circular bar. Unless the status is already
	 * ContentStatusDownloadFullOnly, it shows the installing subtitle and the install spinner
	 * while onFinish processes the files. stopDownload(false) fills the bar and clears
	 * downloading.
	 */
	private void downloadCompleted() {
		hideProgressBar();
		downloading = false;
		if (this.currentStatus != OCStatus.ContentStatusDownloadFullOnly) {
			setSubTitle(R.string.OfflineContent_Label_Installing);
			stopDownload(false);
			ProgressBar bar = (ProgressBar) findViewById(R.id.offline_content_list_item_install_progressbar);
			bar.setVisibility(VISIBLE);
		}
	}
}
