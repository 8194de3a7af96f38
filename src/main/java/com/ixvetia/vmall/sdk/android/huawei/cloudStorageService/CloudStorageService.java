/*
 * Wraps a fixed set of cloud storage endpoints as callback-driven calls. Each public method fills
 * a parameter map and lets addAuthHeader add to it. It then stamps the instance's epID as ep_id,
 * points a ServiceRequest at a fixed host plus one path constant, and hands it to the inherited sa
 * adapter. Upload and download take two hops: the first reply is parsed as JSON, and when its ret
 * is "0" its url, username and password drive a second request through the adapter returned by
 * getHttpServiceAdapterInstance. The other methods pass the caller's callback through unchanged.
 */
package com.ixvetia.vmall.sdk.android.huawei.cloudStorageService;

import com.ixvetia.vmall.sdk.android.common.Capability;
import com.ixvetia.vmall.sdk.android.common.adapter.DownloadServiceCallback;
import com.ixvetia.vmall.sdk.android.common.adapter.ServiceCallback;
import com.ixvetia.vmall.sdk.android.common.adapter.UpyunHttpServiceAdapter;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;
import com.ixvetia.vmall.sdk.android.common.utils.Base64Coder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CloudStorageService for Huawei
 * 
 */
public class CloudStorageService extends Capability {
  /**
   * CloudStorageService TAG
   */
  private static final String TAG = "CloudStorageService";

  /**
   * CloudStorageService default epID
   */
  private static final String DEFAULT_CLOUDSTORAGESERVICE_EPID = "default";

  /**
   * CloudStorageService getUserSpaceApi url
   */
  public static final String GET_USER_SPACE_API_URL = "/storage/dataservice/usage";
  /**
   * CloudStorageService getFileListApi url
   */
  public static final String GET_FILE_LIST_API_URL = "/storage/file/list";

  /**
   * Path for the first step of a PUT upload, which returns the target URL and credentials rather
   * than storing the file.
   */
  public static final String UPLOAD_FILE_PUT_API_URL = "/storage/file/upload_put";
  public static final String DOWNLOAD_FILE_API_URL = "/storage/file/download";
  public static final String DELETE_FILE_API_URL = "/storage/file/delete";
  public static final String CREATE_DIR_API_URL = "/storage/dir/makedir";
  public static final String DELETE_DIR_API_URL = "/storage/dir/deletedir";
  public static final String GET_THUMBNAIL_API_URL = "/storage/picture/thumbnail";
  /**
   * Form Submit
   */
  public static final String UPLOAD_FILE_API_URL = "/storage/file/upload_formdata";

  /**
   * Stores the endpoint identifier through Capability.setEpID; each request later reads it back
   * with getEpID and sends it as the ep_id parameter. Protected, so outside callers go through the
   * static factory or a subclass.
   */
  protected CloudStorageService(String epID) {
    super.setEpID(epID);
  }

  /**
   * 获取CloudStorageService实例
   * 
   * @return 范例：可用方法调用 CloudStorageService
   *         service=CloudStorageService.getCloudStorageServiceInstance();
   *         service.getUserSpace(ServiceCallback);
   */
  public static CloudStorageService getCloudStorageServiceInstance() {
    // Builds a fresh instance on every call, never a shared one, always with the "default" epID.
    return new CloudStorageService(DEFAULT_CLOUDSTORAGESERVICE_EPID);
  }

  /**
   * 获取用户空间
   * 
   * @param sCallback
   */
  public synchronized void getUserSpace(ServiceCallback sCallback) {
    ServiceRequest sr = new ServiceRequest();
    sr.setMethod(HTTP_GET);
    // All parameters, auth entries included, travel in this single map; no headers are set on this
    // request.
    Map<String, String> map = new HashMap<String, String>();

    // addAuthHeader receives the same map that becomes the request parameters, so whatever it adds
    // is sent with them.
    addAuthHeader(map);
    // Put after addAuthHeader, so this instance's epID is the final ep_id value even if an earlier
    // put used that key.
    map.put("ep_id", this.getEpID());
    sr.setParams(map);
    sr.setUrl("https://cloud-api.example" + GET_USER_SPACE_API_URL);

    Logger.info("CloudStorageService->getUserSpace", sr.toString());
    // The caller's callback is handed over as is, so onComplete receives the service's raw
    // response text and onError its message.
    sa.loadHttpRequest(sr, sCallback);
  }

  /**
   * 获取文件列表
   * 
   * @param filePath
   *        文件路径
   * @param sCallback
   */
  public synchronized void getFileList(String filePath, ServiceCallback sCallback) {
    ServiceRequest sr = new ServiceRequest();
    sr.setMethod(HTTP_GET);
    Map<String, String> map = new HashMap<String, String>();
    // A null filePath leaves the filepath key out entirely, so the request carries only the auth
    // entries and ep_id.
    if (filePath != null) {
      map.put("filepath", filePath);
    }
    addAuthHeader(map);
    map.put("ep_id", this.getEpID());
    sr.setParams(map);
    sr.setUrl("https://cloud-api.example" + GET_FILE_LIST_API_URL);

    Logger.info("CloudStorageService->getFileList", sr.toString());
    sa.loadHttpRequest(sr, sCallback);
  }

  /**
   * 
   * @param cloudFilePath
   *        cloudstorage上的存储路径
   * @param filePath
   *        本地文件路径
   * @param timeStamp
   * @param sCallback
   */
  public synchronized void uploadFilePut(String cloudFilePath, final String filePath,
      String timeStamp, final ServiceCallback sCallback) {
    ServiceRequest sr = new ServiceRequest();
    // The first step is a GET even though the method uploads: it only asks the service where and
    // how to PUT the file, with timeStamp sent as expiration.
    sr.setMethod(HTTP_GET);
    Map<String, String> map = new HashMap<String, String>();
    map.put("path", cloudFilePath);
    map.put("expiration", timeStamp);
    addAuthHeader(map);
    map.put("ep_id", this.getEpID());
    sr.setParams(map);
    sr.setUrl("https://cloud-api.example" + UPLOAD_FILE_PUT_API_URL);

    Logger.info("CloudStorageService->getUrl", sr.toString());

    // The caller's callback is wrapped so the first reply can be inspected before deciding whether
    // a second request is needed; errors from this step pass straight through.
    sa.loadHttpRequest(sr, new ServiceCallback() {

      @Override
      public void onError(String message) {
        sCallback.onError(message);
      }

      @Override
      public void onComplete(String result) {

        JSONObject jsonObj = null;
        try {
          jsonObj = new JSONObject(result);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Response is not JSON: hand it to the caller unchanged
        if (jsonObj == null) {
          sCallback.onComplete(result);
          return;
        }
        // optString yields an empty string when ret is absent, so a JSON reply without ret falls
        // to the else branch like any non-zero code.
        String ret = jsonObj.optString("ret");

        Logger.info(TAG, "onComplete,ret=" + ret);

        // Only a ret whose string form is "0" starts the transfer; any other value, such as "1",
        // returns the first reply to the caller as its result.
        if (ret.equals("0")) {
          String url = jsonObj.optString("url");
          String userName = jsonObj.optString("username");
          String password = jsonObj.optString("password");

          // This shadows the outer sr; the second request goes to the url from the reply, not the
          // fixed host, and carries no ep_id or auth-map entries.
          ServiceRequest sr = new ServiceRequest();
          sr.setMethod(HTTP_PUT);
          Map<String, String> headers = new HashMap<String, String>();

          // HTTP Basic credentials: username "u" and password "p" become "u:p", then "Basic " plus
          // its Base64 form. A missing field comes back from optString as an empty string, so the
          // pair can be ":p".
          String auth = userName + ":" + password;
          String authorization = "Basic " + Base64Coder.encodeString(auth);
          headers.put("Authorization", authorization);
          // The Expect header is set only on the upload's second request; the download's second
          // request omits it.
          headers.put("Expect", "");

          // Only the upload request gets a file path; the download request sets just url and
          // headers.
          sr.setFilePath(filePath);
          sr.setUrl(url);
          sr.setHeaders(headers);

          Logger.info("CloudStorageService->uploadFilePut", sr.toString());

          // The second hop uses a separate adapter instead of sa and passes the caller's callback
          // directly. On success the caller's onComplete sees this transfer's result, but when ret
          // is not "0" it sees the first JSON reply, so callers must tell the two apart.
          UpyunHttpServiceAdapter.getHttpServiceAdapterInstance().loadHttpRequest(sr,
                  sCallback);
        } else {
          sCallback.onComplete(result);
        }
      }
    });
  }

  /**
   * 下载文件
   * 
   * @param cloudFilePath
   *        cloudstorage上的文件路径
   * @param sCallback
   */

  public synchronized void downloadFile(String cloudFilePath, final DownloadServiceCallback sCallback) {
    ServiceRequest sr = new ServiceRequest();
    sr.setMethod(HTTP_GET);
    Map<String, String> map = new HashMap<String, String>();
    map.put("filepath", cloudFilePath);
    addAuthHeader(map);
    map.put("ep_id", this.getEpID());
    sr.setParams(map);
    sr.setUrl("https://cloud-api.example" + DOWNLOAD_FILE_API_URL);

    Logger.info("CloudStorageService->downloadFile", sr.toString());

    // Same two-step flow as uploadFilePut, but the first step sends filepath and no expiration,
    // and the caller's callback is a DownloadServiceCallback.
    sa.loadHttpRequest(sr, new ServiceCallback() {

      @Override
      public void onError(String message) {
        sCallback.onError(message);
      }

      @Override
      public void onComplete(String result) {

        JSONObject jsonObj = null;
        try {
          jsonObj = new JSONObject(result);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Response is not JSON: hand it to the caller unchanged
        if (jsonObj == null) {
          sCallback.onComplete(result);
          return;
        }
        String ret = jsonObj.optString("ret");

        Logger.info(TAG, "onComplete,ret=" + ret);

        if (ret.equals("0")) {
          String url = jsonObj.optString("url");
          String userName = jsonObj.optString("username");
          String password = jsonObj.optString("password");

          // The second request is a GET to the returned url with Basic auth built the same way as
          // for upload.
          ServiceRequest sr = new ServiceRequest();
          sr.setMethod(HTTP_GET);
          Map<String, String> headers = new HashMap<String, String>();

          String auth = userName + ":" + password;
          String authorization = "Basic " + Base64Coder.encodeString(auth);
          headers.put("Authorization", authorization);

          sr.setUrl(url);
          sr.setHeaders(headers);

          Logger.info("CloudStorageService->downloadFile", sr.toString());

          // The DownloadServiceCallback is handed to the second adapter directly, while the
          // non-JSON and non-zero ret paths above call its onComplete(String) with the first
          // reply.
          UpyunHttpServiceAdapter.getHttpServiceAdapterInstance().loadHttpRequest(sr,
                  sCallback);
        } else {
          sCallback.onComplete(result);
        }
      }
    });

  }

  /**
   * 删除文件
   * 
   * @param filePath
   *        文件路径
   * @param sCallback
   */
  public synchronized void deleteFile(String filePath, ServiceCallback sCallback) {
    ServiceRequest sr = new ServiceRequest();
    sr.setMethod(HTTP_GET);
    Map<String, String> map = new HashMap<String, String>();
    // Unlike getFileList, a null filePath is put into the map as a null value rather than left
    // out.
    map.put("filepath", filePath);
    addAuthHeader(map);
    map.put("ep_id", this.getEpID());
    sr.setParams(map);
    sr.setUrl("https://cloud-api.example" + DELETE_FILE_API_URL);

    Logger.info("CloudStorageService->deleteFile", sr.toString());
    sa.loadHttpRequest(sr, sCallback);
  }

  /**
   * 创建一个新目录
   * 
   * @param dirPath
   *        目录路径
   * @param sCallback
   */
  public synchronized void createDir(String dirPath, ServiceCallback sCallback) {
    ServiceRequest sr = new ServiceRequest();
    sr.setMethod(HTTP_GET);
    Map<String, String> map = new HashMap<String, String>();
    // Directory calls send the location under the key path, while file calls use filepath.
    map.put("path", dirPath);
    addAuthHeader(map);
    map.put("ep_id", this.getEpID());
    sr.setParams(map);
    sr.setUrl("https://cloud-api.example" + CREATE_DIR_API_URL);

    Logger.info("CloudStorageService->createDir", sr.toString());
    sa.loadHttpRequest(sr, sCallback);
  }

  /**
   * 删除目录层级
   * 
   * @param dirPath
   *        目录路径
   * @param sCallback
   */
  public synchronized void deleteDir(String dirPath, ServiceCallback sCallback) {
    ServiceRequest sr = new ServiceRequest();
    sr.setMethod(HTTP_GET);
    Map<String, String> map = new HashMap<String, String>();
    map.put("path", dirPath);
    addAuthHeader(map);
    map.put("ep_id", this.getEpID());
    sr.setParams(map);
    sr.setUrl("https://cloud-api.example" + DELETE_DIR_API_URL);

    Logger.info("CloudStorageService->deleteDir", sr.toString());
    sa.loadHttpRequest(sr, sCallback);
  }
}
