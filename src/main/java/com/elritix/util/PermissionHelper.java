/*
 * Wraps Android runtime permission requests for one Activity: checkAndRequest trims the stored
 * list to the ungranted permissions and asks for them, and the Activity must forward its
 * onRequestPermissionsResult call to this helper's method of the same name. That method reports
 * through PermissionCallback: onAllGranted when nothing was denied, otherwise one dialog for the
 * first denied permission, leading to onRetry, the app's settings page, or onDenied. The
 * permissions field is shared state that filterDeniedPermissions overwrites, so the list requested
 * is the narrowed one.
 */
package com.elritix.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * @name PermissionHelper
 * @description 权限帮助类
 */
public class PermissionHelper {
	private final String tag = PermissionHelper.class.getSimpleName();
	private Activity activity;
	/**
	 * Must be set through the two-argument constructor or setPermissions before
	 * filterDeniedPermissions runs, which reads its length.
	 */
	private String[] permissions;
	/**
	 * Optional; each use checks it for null, so without one the dialogs simply close.
	 */
	private PermissionCallback callback;

	public interface PermissionCallback {
		void onRetry();

		void onDenied(String permission);

		void onAllGranted();
	}

	public PermissionHelper(Activity activity) {
		this.activity = activity;
	}

	public PermissionHelper(Activity activity, String[] permissions) {
		this.activity = activity;
		this.permissions = permissions;
	}

	/**
	 * Index shared by getPermissionMessage and getPermissionName for the six handled permissions;
	 * any other permission gives -1, and both lookups then return null.
	 */
	private int getPermissionType(String permission) {
		switch (permission) {
			case Manifest.permission.READ_PHONE_STATE:
				return 0;
			case Manifest.permission.WRITE_EXTERNAL_STORAGE:
				return 1;
			case Manifest.permission.CAMERA:
				return 2;
			case Manifest.permission.RECORD_AUDIO:
				return 3;
			case Manifest.permission.ACCESS_FINE_LOCATION:
				return 4;
			case Manifest.permission.READ_CONTACTS:
				return 5;
			default:
				return -1;
		}
	}

	private String getPermissionMessage(String permission) {
		switch (getPermissionType(permission)) {
			case 0:
				return "我们需要读取手机信息的权限来标识您的身份";
			case 1:
				return "我们需要您允许我们读写你的存储卡，以方便我们临时保存一些数据";
			case 2:
				return "我们需要您允许我们调用系统摄像头，以方便进行一些图片录入的操作";
			case 3:
				return "我们需要您允许我们调用系统麦克风，以方便进行一些音频的操作";
			case 4:
				return "我们需要您允许我们获取您的位置信息";
			case 5:
				return "我们需要您允许我们获取您的通讯录";
			default:
				return null;
		}
	}

	private String getPermissionName(String permission) {
		switch (getPermissionType(permission)) {
			case 0:
				return "电话";
			case 1:
				return "存储空间";
			case 2:
				return "摄像头";
			case 3:
				return "麦克风";
			case 4:
				return "获取位置";
			case 5:
				return "通讯录";
			default:
				return null;
		}
	}

	public void requestPermissions() {
		// Always uses request code 0; onRequestPermissionsResult does not look at the code it
		// receives.
		ActivityCompat.requestPermissions(activity, permissions, 0);
	}

	public boolean hasPermission(String permission) {
		int checkResult = ContextCompat.checkSelfPermission(activity, permission);
		if (checkResult == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 过滤没有的权限
	 * @return 返回没有权限的个数
	 */
	public int filterDeniedPermissions() {
		List<String> requestList = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			String permission = permissions[i];
			int checkResult = ContextCompat.checkSelfPermission(activity, permission);
			if (checkResult != PackageManager.PERMISSION_GRANTED) {
				requestList.add(permission);
			}
		}
		int size = requestList.size();
		// The stored list is replaced only when something is denied: [CAMERA, RECORD_AUDIO] with
		// camera granted becomes [RECORD_AUDIO] and returns 1, while an all-granted list is left
		// as is and 0 is returned.
		if (size > 0) {
			permissions = requestList.toArray(new String[size]);
		}
		return size;
	}

	/**
	 * 需要颁发结果回传调时调用
	 * 
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Android delivers empty result arrays when the request was cancelled; nothing is reported
		// then.
		if (grantResults.length == 0) {
			return;
		}
		// Stops at the first denied permission, showing one dialog and returning, so onAllGranted
		// fires only when every result is granted and later denials go unreported.
		for (int i = 0; i < permissions.length; i++) {
			final String permission = permissions[i];
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				// True when the user denied before without choosing not to be asked again; false
				// after a permanent denial, which is why that branch sends the user to settings.
				boolean showMessage = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
				AlertDialog.Builder builder = null;
				if (showMessage) {
					// The rationale dialog's only button hands control to onRetry; asking again is
					// left to the callback.
					builder = new AlertDialog.Builder(activity).setTitle("权限申请").setMessage(getPermissionMessage(permission))
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (callback != null) {
										callback.onRetry();
									}
								}
							});
				} else {
					// Names the permission in the text; for an unhandled permission
					// getPermissionName returns null.
					builder = new AlertDialog.Builder(activity).setTitle("权限申请")
							.setMessage("请在打开的窗口的权限中开启" + getPermissionName(permission) + "权限，以正常使用本应用")
							.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Opens the app's details page with request code 12345; that
									// result goes to the Activity's onActivityResult.
									openAppSettings(12345);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								// Reports the permission the user refused to enable.
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (callback != null) {
										callback.onDenied(permission);
									}
								}
							});
				}
				// Not cancelable, so the dialog closes only through its buttons.
				builder.setCancelable(false);
				builder.show();
				return;
			}
		}
		if (callback != null) {
			// Reached only when the loop found no denied result.
			callback.onAllGranted();
		}
	}

	/**
	 * Replaces the stored list and requests all of it without filtering out granted permissions.
	 */
	public void requestPermissionsArray(String[] permissions) {
		setPermissions(permissions);
		ActivityCompat.requestPermissions(activity, permissions, 0);
	}

	/**
	 * 依次检查权限
	 */
	public void checkAndRequest() {
		// Filters before asking so the request contains only missing permissions; when none are
		// missing, the callback is told at once without a request.
		if (filterDeniedPermissions() > 0) {
			requestPermissions();
		} else if (callback != null) {
			callback.onAllGranted();
		}
	}

	public void setCallback(PermissionCallback callback) {
		this.callback = callback;
	}

	public void setPermissions(String[] permissions) {
		this.permissions = permissions;
	}

	/**
	 * Opens this app's details page in system settings; any failure is logged and false returned.
	 */
	private boolean openAppSettings(int requestCode) {
		try {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"
					+ activity.getPackageName()));
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			activity.startActivityForResult(intent, requestCode);
			return true;
		} catch (Throwable e) {
			Log.e(tag, "", e);
		}
		return false;
	}
}
