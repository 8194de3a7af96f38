/*
 * Reads this device's identifier, model and OS release through one process-wide instance.
 */
package com.ixvetia.vmall.sdk.android.common.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 读取本机设备信息
 */
public class LocalDeviceService {

	private static LocalDeviceService mInstance = null;

	private final Context mContext;

	private LocalDeviceService(Context context) {
		mContext = context;
	}

	public synchronized static LocalDeviceService getInstance(Context context) {
		if (mInstance == null) {
			// The first caller's application context is kept and later contexts are ignored.
			// Keeping the application context avoids holding on to an Activity.
			mInstance = new LocalDeviceService(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * 设备ID (Settings.Secure.ANDROID_ID)
	 */
	public String getDeviceId() {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Both values come straight from android.os.Build and need no context.
	 */
	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getDeviceReleaseVersion() {
		return Build.VERSION.RELEASE;
	}
}
