package com.ixvetia.vmall.sdk.android.common.adapter;

/**
 * Delivers a position as latitude and longitude strings, or an error message.
 */
public interface GPSCallback
{
  void onComplete(String latitude, String longitude);
  void onError(String exception);
}
