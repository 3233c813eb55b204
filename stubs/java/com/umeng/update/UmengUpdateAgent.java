// Stand-in for Umeng's update SDK: asks https://update.umeng.example/update for the newest version,
// shows the update dialog and downloads the new version into the cache folder. Work runs off the
// main thread; every listener is called on the main looper.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {
	private static final String UPDATE_URL = "https://update.umeng.example/update";
	private static final int DOWNLOAD_START = 0;
	private static final int DOWNLOAD_UPDATE = 1;
	private static final int DOWNLOAD_END = 2;
	private static boolean sAutoPopup = true;
	private static UmengUpdateListener sUpdateListener;
	private static UmengDialogButtonListener sDialogListener;
	private static UmengDownloadListener sDownloadListener;

	/**
	 * Empty body: Umeng's SDK uses this flag to turn incremental (patch) updates on or off, while
	 * this stub ignores it and always fetches the whole file named by the answer's path.
	 */
	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		sDialogListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		sDownloadListener = listener;
	}

	/** Checks only on Wi-Fi (else status 2). */
	public static void update(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
			returned(context, 2, null);
			return;
		}
		forceUpdate(context);
	}

	public static void forceUpdate(final Context context) {
		final int own;
		try {
			own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String body;
					try (InputStream in = open(UPDATE_URL).getInputStream()) {
						body = new String(in.readAllBytes(), "UTF-8");
					}
					JSONObject json = new JSONObject(body);
					UpdateResponse response = new UpdateResponse();
					response.versionCode = json.getInt("versionCode");
					response.version = json.optString("versionName");
					response.updateLog = json.optString("log");
					response.path = json.optString("path");
					returned(context, response.versionCode > own ? 0 : 1, response);
				} catch (Exception e) {
					// Every failure ends here as status 3, including a malformed or incomplete
					// JSON answer, whereas Umeng's SDK names code 3 Timeout.
					returned(context, 3, null);
				}
			}
		}).start();
	}

	private static void returned(final Context context, final int status, final UpdateResponse response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sUpdateListener != null) {
					sUpdateListener.onUpdateReturned(status, response);
				}
				if (status == 0 && sAutoPopup) {
					showUpdateDialog(context, response);
				}
			}
		});
	}

	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int status = which == DialogInterface.BUTTON_POSITIVE ? 5
						: which == DialogInterface.BUTTON_NEGATIVE ? 6 : 7;
				if (sDialogListener != null) {
					sDialogListener.onClick(status);
				}
				if (status == 5) {
					download(context, response.path);
				}
			}
		};
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("最新版本：" + response.version + "\n\n" + response.updateLog)
				.setPositiveButton("立即更新", onClick)
				.setNegativeButton("以后再说", onClick)
				.setNeutralButton("忽略", onClick)
				.show();
	}

	private static void download(Context context, final String path) {
		final File file = new File(context.getCacheDir(), path.substring(path.lastIndexOf('/') + 1));
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadState(DOWNLOAD_START, 0, null);
				try {
					HttpURLConnection conn = open(path);
					int length = conn.getContentLength();
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buf = new byte[8192];
						int n, done = 0, shown = -1;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							done += n;
							int progress = length > 0 ? (int) (done * 100L / length) : 0;
							if (progress != shown) {
								downloadState(DOWNLOAD_UPDATE, progress, null);
								shown = progress;
							}
						}
					}
					downloadState(DOWNLOAD_END, 1, file.getPath());
				} catch (IOException e) {
					downloadState(DOWNLOAD_END, 0, null);
				}
			}
		}).start();
	}

	private static void downloadState(final int state, final int value, final String file) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sDownloadListener == null) {
					return;
				}
				switch (state) {
				case DOWNLOAD_START:
					sDownloadListener.OnDownloadStart();
					break;
				case DOWNLOAD_UPDATE:
					sDownloadListener.OnDownloadUpdate(value);
					break;
				default:
					sDownloadListener.OnDownloadEnd(value, file);
				}
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}
}
