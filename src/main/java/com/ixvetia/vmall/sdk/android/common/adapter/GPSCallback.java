package com.ixvetia.vmall.sdk.android.common.adapter;

/**
 * Delivers a position as longitude and latitude strings, or an error message.
 */
public interface GPSCallback
{
  void onComplete(String longitude, String latitude);
  void onError(String exception);
}
