/*
 * Downloads an APK from a given URL into the app's external "APK" files directory, shows a
 * non-cancelable progress dialog meanwhile, then hands the file to
 * VersionAndDownloadTool.installApk. checkUpdateInfo checks the network, builds and shows the
 * dialog, then starts the download through HttpClientUtils. The download callbacks become messages
 * for mHandler, which updates or dismisses the dialog on its own thread. The save path lives in
 * static fields, so each new UpdateManager overwrites it for all instances.
 */
package com.raldator.android.askway.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldator.android.askway.R;

/**
 * 版本升级的Manage类
 */
public class UpdateManager {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAILED = 3;

	private Context mContext;

	private static String saveFileName;
	private static String savePath;
	private HttpClientUtils httpClient;

	private Dialog downloadDialog;
	private TextView txtProgress;
	private TextView txtName;

	public UpdateManager(Context context) {
		this.mContext = context;
		httpClient = HttpClientUtils.getInstance();
		savePath = context.getExternalFilesDir("APK")
				.getPath() + "/";
		saveFileName =  savePath + "shangdaowenlu.apk";
	}

	/*
	 * 外部接口让主Activity调用
	 */
	public void checkUpdateInfo(String url) {
		showDownloadDialog(url);

	}

	/**
	 * 显示下载的Dialog
	 */
	private void showDownloadDialog(String url) {
		// With no network the method shows a toast and returns, so neither the dialog nor the
		// download is started.
		if (!NetworkTool.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, R.string.network_disable_toast, Toast.LENGTH_LONG).show();
			return;
		}
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.update_progress_dialog, null);
		RelativeLayout relativeLayout = (RelativeLayout) v
				.findViewById(R.id.RelativeLayout);
		// Alpha 210 of 255 makes the dialog background slightly translucent.
		relativeLayout.getBackground().setAlpha(210);
		txtProgress = (TextView) v.findViewById(R.id.txt_progress);
		txtName = (TextView) v.findViewById(R.id.txt_hint);

		txtName.setText("正在下载");
		downloadDialog = new Dialog(mContext, R.style.DialogTheme);
		downloadDialog.setContentView(v);
		// The dialog stays up until the handler dismisses it on success or failure.
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		// 显示Dialog后才开始下载安装包
		downloadApk(url);
	}

	private void downloadApk(String url) {
		// The callbacks never touch views; they only post messages, and mHandler does all view
		// work.
		httpClient.sendDownloadFile(url, saveFileName, new HttpClientUtils.OnDownloadListener() {
			@Override
			public void onDownloadSuccess() {
				mHandler.sendEmptyMessage(DOWN_OVER);
			}

			@Override
			public void onDownloading(int progress) {
				Message msg = mHandler.obtainMessage();
				msg.what = DOWN_UPDATE;
				// The int progress is autoboxed to an Integer here and unboxed by the cast in
				// handleMessage.
				msg.obj = progress;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onDownloadFailed() {
				mHandler.sendEmptyMessage(DOWN_FAILED);
			}
		});
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this
	 * UpdateManager. That thread must therefore have a Looper, normally the main thread, so the
	 * view updates below run on it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				int progress = (int) msg.obj;
				// txtProgress and txtName are assigned in showDownloadDialog before downloadApk
				// runs, so they exist by the time any message arrives.
				txtProgress.setText(progress + "%");
				txtName.setText("正在下载");
				break;
			case DOWN_OVER:// 下载完成，开启安装
				downloadDialog.dismiss();
				VersionAndDownloadTool.installApk(mContext, saveFileName);
				break;
			case DOWN_FAILED:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请检查网络后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

}
