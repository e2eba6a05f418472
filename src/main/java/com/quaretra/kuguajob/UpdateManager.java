/*
 * Shows an update prompt dialog that lets the user either download the new APK directly or open an
 * app-store page. The direct path shows a progress dialog, picks a save location, and downloads
 * the APK on a background thread. That thread posts messages to mHandler, which advances the
 * progress bar and launches the package installer when the stream ends. The dialogs and the
 * download thread share apkUrl, rdo_direct, savePath, saveFileName, progress and interceptFlag.
 * The exit, store and cancel choices all end the whole process.
 */
package com.quaretra.kuguajob;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * @file:软件更新
 * @des 此功能为检查版本并下载Release
 */

public class UpdateManager{
	//Add debug
	public final String TAG = "[" + getClass().getSimpleName() + "] ";
	/**
	 * Log tag used with Log.e by the checkUpdateInfoCustom overloads; the per-instance TAG is
	 * prepended to the message text.
	 */
	public static final String TAG2 = "WTDBG";
	private Context mContext;
	private ProgressBar myProgress;
	private Dialog downloadDialog;
	/**
	 * Default prompt text, shown by all three overloads; the two-argument overload uses it only
	 * when update_contant is null.
	 */
	private String updateMsg = "亲，版本升级，快更新吧~";
	private String updateTitle = "苦瓜打工网  软件更新";
	/**
	 * Download address used by the no-argument overload; the other two overloads overwrite it with
	 * their apk_url before the dialog is built.
	 */
	private String apkUrl = "http://apps.example/download/update.apk";
	/**
	 * Set only by the download dialog's cancel button; the download loop checks it after each
	 * block is written.
	 */
	private boolean interceptFlag = false;
	/**
	 * Holds the id of the last checked radio button; it is only written and logged, never used to
	 * choose a branch.
	 */
	private int singleItem=1;
	/**
	 * True selects direct download when OK is pressed, false selects the store page; it starts
	 * true and is flipped on every radio selection change.
	 */
	boolean rdo_direct = true;

	/**
	 * Download percentage (0 to 100) written by the download thread and read on the handler's
	 * thread when DOWN_UPDATE arrives.
	 */
	private int progress;
	/**
	 * Static and reassigned by hasSDCardMounted before any download starts, so the initial literal
	 * is replaced for every download.
	 */
	private static String savePath = "/sdcard/kuguajobUpdate/";
	/**
	 * Stays null until hasSDCardMounted runs; both the download runnable and installApk build
	 * their File from it.
	 */
	String saveFileName;
	private Thread downLoadThread;

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object, so
	 * progress updates and installApk run there rather than on the download thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWN_UPDATE:
					myProgress.setProgress(progress);
					break;

				case DOWN_OVER:
					installApk();
					break;

				default:
					break;
			}
		}
	};
	/**
	 * Runs on downLoadThread: it streams apkUrl into saveFileName in 1 KB blocks, reporting
	 * progress through mHandler.
	 */
	private Runnable mdownApkRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// Total byte count from the response header, used as the divisor for the
				// percentage.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File file = new File(savePath);
				if (!file.exists()) {
					// mkdir creates only the last path level, so the parent of savePath must
					// already exist.
					file.mkdir();
				}
				File ApkFile = new File(saveFileName);
				FileOutputStream fos = new FileOutputStream(ApkFile);
				ApkFile.setReadable(true, false); // 安裝程式須能讀取App内部儲存的檔案

				int count = 0;
				byte[] buf = new byte[1024];
				// Each pass reports progress before checking for end of stream, so the bar is
				// updated once more on the final, empty read.
				do {
					int numread = is.read(buf);
					count += numread;
					// Example: 512000 of 1024000 bytes read gives (0.5 * 100), so progress is 50;
					// the float cast keeps the division from truncating to zero.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// read returns -1 at end of stream; DOWN_OVER then makes the handler call
					// installApk on its own thread.
					if (numread <= 0) {
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);

				// Reached when the stream ends or when interceptFlag stops the loop after a write.
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Uses the current apkUrl and fixes the content layout and window width at 700 pixels and
	 * height at 800.
	 */
	public void checkUpdateInfoCustom()
	{
		Log.e(TAG2, TAG + "apk download link: " + apkUrl);

		View dialogView = LayoutInflater.from(mContext).inflate(R.layout.check_updateinfo_custom_dialog, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(updateTitle);
		builder.setIcon(R.drawable.logo_64x64);
		builder.setView(dialogView);
		builder.setCancelable(false);
		final AlertDialog alarmDialog = builder.create();
		////////////Dialog 調整
		LinearLayout ll = (LinearLayout) dialogView.findViewById(R.id.ll_update01);
		ll.getLayoutParams().width = 700;
        ll.setGravity(Gravity.CENTER);
		Window dialogWindow = alarmDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		lp.width = 700;
		lp.height = 800;
		lp.alpha = 0.9f;
		/////////////
		final TextView message = (TextView) dialogView.findViewById(R.id.tx_message);
		final RadioGroup radiogroup1 = (RadioGroup) dialogView.findViewById(R.id.radiogroup1);
		final RadioButton radiobt_directdl = (RadioButton) dialogView.findViewById(R.id.radiobt_directdl);
		final RadioButton radiobt_applicationdl = (RadioButton) dialogView.findViewById(R.id.radiobt_applicationdl);

		final Button dialogButtonOK = (Button) dialogView.findViewById(R.id.dialogButtonOK);
		final Button dialogButtonExit = (Button) dialogView.findViewById(R.id.dialogButtonExit);

		message.setText(updateMsg);
		radiogroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				singleItem =checkedId;

				// Both branches flip rdo_direct rather than set it. Starting from true, choosing
				// the store button gives false, and choosing direct again gives true, as long as
				// each change alternates buttons.
				if (checkedId ==radiobt_directdl.getId())
				{	Log.d("Update", "直接下载");
					rdo_direct = rdo_direct?false:true;
				}
				else if (checkedId ==radiobt_applicationdl.getId())
				{	Log.d("Update", "至应用宝直接下载");
					rdo_direct = rdo_direct?false:true;
				}
			}
		});

		dialogButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmDialog.dismiss();

				// Dismisses the prompt first, then either starts the in-app download or hands off
				// to the store page.
				if (rdo_direct)
					showDownloadDialog();
				else
				//導向應用寶
				{Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.kugua.kuguajob");
					// ACTION_VIEW lets the system open the store URL in a handler app, after which
					// this process is terminated.
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(intent);
					closekuguaApp();}

			}
		});
		dialogButtonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmDialog.dismiss();
				closekuguaApp();/*退出鈕結束kuguaApp*/
			}
		});

		alarmDialog.show();

	}

	/**
	 * Same prompt as the no-argument form without the fixed pixel sizes; it stores apk_url in
	 * apkUrl first so the later download uses it.
	 */
	public void checkUpdateInfoCustom(String apk_url)
	{
		apkUrl = apk_url;
		//Add for debug
		Log.e(TAG2, TAG + "apk download link: " + apkUrl);
		//自訂Dialog
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View dialogView = inflater.inflate(R.layout.check_updateinfo_custom_dialog, null);

		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(updateTitle);
		builder.setIcon(R.drawable.logo_64x64);
		builder.setView(dialogView);
		builder.setCancelable(false);
		final AlertDialog alarmDialog = builder.create();
		////////////Dialog 調整
		LinearLayout ll = (LinearLayout) dialogView.findViewById(R.id.ll_update01);
		ll.setGravity(Gravity.CENTER);
		Window dialogWindow = alarmDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		lp.alpha = 0.9f;
		/////////////
		final TextView message = (TextView) dialogView.findViewById(R.id.tx_message);
		final RadioGroup radiogroup1 = (RadioGroup) dialogView.findViewById(R.id.radiogroup1);
		final RadioButton radiobt_directdl = (RadioButton) dialogView.findViewById(R.id.radiobt_directdl);
		final RadioButton radiobt_applicationdl = (RadioButton) dialogView.findViewById(R.id.radiobt_applicationdl);

		final Button dialogButtonOK = (Button) dialogView.findViewById(R.id.dialogButtonOK);
		final Button dialogButtonExit = (Button) dialogView.findViewById(R.id.dialogButtonExit);

		message.setText(updateMsg);
		radiogroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				singleItem =checkedId;
				Log.d("Update", "singleItem = "+ singleItem);
				if (checkedId ==radiobt_directdl.getId())
				{	Log.d("Update", "直接下载");
					rdo_direct = rdo_direct?false:true;
				}
				else if (checkedId ==radiobt_applicationdl.getId())
				{	Log.d("Update", "至应用宝直接下载");
					rdo_direct = rdo_direct?false:true;
				}
			}
		});

		dialogButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmDialog.dismiss();
				Log.d("Update", "singleItem = "+ singleItem);
				if (rdo_direct)
					showDownloadDialog();
				else
				//導向應用寶
				{Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.kugua.kuguajob");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(intent);
					closekuguaApp();}

			}
		});
		dialogButtonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmDialog.dismiss();
				Log.d("Update", "singleItem = "+ singleItem);
				closekuguaApp();/*退出鈕結束kuguaApp*/
			}
		});

		alarmDialog.show();

	}
	/**
	 * Builds the prompt with two extra lines that show the local and server versions, read from
	 * AppController's app info.
	 */
	public void checkUpdateInfoCustom(String apk_url, String update_contant)
	{
		apkUrl = apk_url;
		//Add for debug
		Log.e(TAG2, TAG + "apk download link: " + apkUrl + " updateMsg = " + updateMsg);
		//自訂Dialog
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View dialogView = inflater.inflate(R.layout.check_updateinfo_custom_dialog, null);

		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(updateTitle);
		builder.setIcon(R.drawable.logo_64x64);
		builder.setView(dialogView);
		builder.setCancelable(false);
		final AlertDialog alarmDialog = builder.create();
		final TextView message = (TextView) dialogView.findViewById(R.id.tx_message);
		final TextView message2 = (TextView) dialogView.findViewById(R.id.tx_message2);
		final TextView message3 = (TextView) dialogView.findViewById(R.id.tx_message3);
		final RadioGroup radiogroup1 = (RadioGroup) dialogView.findViewById(R.id.radiogroup1);
		final RadioButton radiobt_directdl = (RadioButton) dialogView.findViewById(R.id.radiobt_directdl);
		final RadioButton radiobt_applicationdl = (RadioButton) dialogView.findViewById(R.id.radiobt_applicationdl);

		final Button dialogButtonOK = (Button) dialogView.findViewById(R.id.dialogButtonOK);
		final Button dialogButtonExit = (Button) dialogView.findViewById(R.id.dialogButtonExit);

		// A null update_contant falls back to updateMsg, while an empty string is shown as given.
		message.setText(update_contant != null ? update_contant : updateMsg);
		message2.setText("本機版本：V" + AppController.getInstance().AppInfo().getLocalVersion());

		String serVerTemp = "最新版本：";
		// A server version of 0.0 is shown as unknown; any other value is printed after "V", for
		// example a server version of 2.1 appears as "V2.1".
		if (AppController.getInstance().AppInfo().getServerVersion().floatValue() == 0.0f)
			serVerTemp += "未知";
		else
			serVerTemp += "V" + AppController.getInstance().AppInfo().getServerVersion();

		message3.setText(serVerTemp);
		radiogroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				singleItem =checkedId;

				if (checkedId ==radiobt_directdl.getId())
				{
					rdo_direct = rdo_direct?false:true;
				}
				else if (checkedId ==radiobt_applicationdl.getId())
				{
					rdo_direct = rdo_direct?false:true;
				}
			}
		});

		dialogButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmDialog.dismiss();

				if (rdo_direct)
					showDownloadDialog();
				else
				//導向應用寶
				{Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.kugua.kuguajob");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(intent);
					closekuguaApp();}

			}
		});
		dialogButtonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmDialog.dismiss();
				closekuguaApp();/*退出鈕結束kuguaApp*/
			}
		});

		alarmDialog.show();

	}

	/**
	 * Builds a non-cancelable progress dialog, stores its ProgressBar in myProgress for the
	 * handler, then picks a save path and starts the download thread.
	 */
	private void showDownloadDialog() {
		Log.d("Update", "into showDownloadDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(updateTitle);
		builder.setIcon(R.drawable.logo_64x64); /*升級對話框的Icon*/
		builder.setMessage("软件下载中请稍後...");
		builder.setCancelable(false); /*按手機Reuturn Key不會觸發Dialog關閉*/
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.progress, null);
		myProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				interceptFlag = true;
				closekuguaApp();/*退出鈕結束kuguaApp*/
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();

		// Must run before downloadApk because it sets savePath and saveFileName, which the
		// download thread reads.
		hasSDCardMounted();
		downloadApk();
	}

	private void downloadApk() {
		// A new thread is created on each call; the field keeps only the latest one.
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * Does nothing if the downloaded file is missing; otherwise it asks the system to open it as
	 * an APK package.
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(android.net.Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when mContext is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);

	}

	/**
	 * Ends the app by killing its own process, so any open dialogs and running threads stop with
	 * it.
	 */
	private void closekuguaApp()/*退出鈕結束kuguaApp*/
	{
		android.os.Process.killProcess(android.os.Process.myPid()); // 獲取PID
		System.exit(1); // 常規java、c#的标準退出法，返回值為1，為非正常退出
	}

	/**
	 * Uses external storage when its state is MEDIA_MOUNTED and the app's internal files directory
	 * otherwise, and returns true only in the external case.
	 */
	public boolean hasSDCardMounted()
	{
		boolean result = false;
		String externalState = Environment.getExternalStorageState();         // 檢查外部外接式裝置(SDCard)
		String externalSt = Environment.getExternalStorageDirectory().toString();   // 取得外部外接式裝置(SDCard)檔案路徑
		String internalSt = mContext.getFilesDir().toString();            // 取得App内部儲存的檔案路徑
		//產生檔名
		if ((externalState != null) && externalState.equals(Environment.MEDIA_MOUNTED))
		{
			savePath = externalSt;
			result = true;
		}
		else
			savePath = internalSt;

		Log.e(TAG, "SD Mounted = " + result);
		// Example: with external storage mounted at /storage/emulated/0, this gives
		// /storage/emulated/0/UpdatekuguajobRelease.apk.
		saveFileName = savePath + "/UpdatekuguajobRelease.apk";
		Log.e(TAG, "saveFileName  = " + saveFileName);
		return result;
	}
}
