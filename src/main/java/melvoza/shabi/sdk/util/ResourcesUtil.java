/*
 * Syncs downloaded resource files with the list the server returns, keeping one database row and
 * one local file per resource under a per-app directory. checkResources drives a pass. It keeps
 * the best density variant the screen supports for each resource and deletes local entries the
 * server no longer lists. It then evicts entries while the summed content length exceeds the cap,
 * downloads new or changed resources and records the outcome in the shared updated flag. mLocalMap
 * mirrors the database and is reloaded after deletions; mResponseMap holds the filtered server
 * list. The database helper is closed at the end of a pass or of deleteAllResources.
 */
package melvoza.shabi.sdk.util;

import melvoza.shabi.sdk.database.ShabiResourcesDBHelper;
import melvoza.shabi.sdk.database.ShabiResourcesDBManager;
import melvoza.shabi.sdk.model.ShabiResourcesModel;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesUtil {

  private static final String TAG                  = "ResourcesUtil";
  private static final String DIRECTORY_SHABI_COMMON = "shabi_common";
  private static final String DIRECTORY_NAME       = "shabi_resources";
  private static final String RESOURCE_KEY_DELIMITER       = ":";
  private static final String DATA                   = "data";
  private static final String APP_CODE               = "appCode";
  private static final String CONTENT_CODE           = "contentCode";
  private static final String CONTENT_LENGTH         = "contentLength";
  private static final String VALUE                  = "value";
  private static final String CHECKSUM               = "checksum";
  private static final String RESOURCE_KEY           = "resourceKey";
  private static final String AD_CREATIVE            = "ad_creative";

  private Context                    mContext;
  private ShabiResourcesDBHelper     mDBHelper;
  private ShabiResourcesDBManager mAdapter;
  Map<String, ShabiResourcesModel> mLocalMap;
  Map<String, ShabiResourcesModel> mResponseMap;

  public ResourcesUtil(Context context) {
    mContext = context;
    mDBHelper = new ShabiResourcesDBHelper(context);
    mAdapter = new ShabiResourcesDBManager(mDBHelper.getReadableDatabase());
  }

  /**
   * Synchronized so that two passes on one instance never interleave their map and database
   * updates. Returns false if any download or database write failed; that value becomes the
   * updated flag, and the already-deleted flag is cleared.
   */
  public synchronized boolean checkResources(JSONObject response, String currentAppCode, int resourcesStorageMaxSize) {
    LogUtil.debug(TAG, "checkResources() was called.");
    mResponseMap = filterResourcesByDensity(response);
    mLocalMap = mAdapter.getAllResources();

    boolean checkResult;
    checkDeletedResources();
    if (mAdapter.getSumOfFiles() > resourcesStorageMaxSize) {
      openStorageSpace(resourcesStorageMaxSize);
    }
    checkResult = checkForNewResources(currentAppCode, resourcesStorageMaxSize);
    ShabiUtil.setIsResourcesUpdated(checkResult, mContext);
    ShabiUtil.setIsResourcesAlreadyDeleted(false, mContext);
    return checkResult;
  }

  /**
   * For each appCode_contentCode_baseKey, keeps the highest-density variant that is not above the
   * screen density. With density 2.625, "banner:3.0" is skipped, "banner:1.5" is stored, and
   * "banner:2.0" then replaces it. A JSONException stops the loop and returns what was gathered so
   * far.
   */
  private Map<String, ShabiResourcesModel> filterResourcesByDensity(JSONObject response) {
    Map<String, ShabiResourcesModel> resourcesMapFiltered = new HashMap<>();
    float deviceResolution = ShabiUtil.getScreenDensity(mContext);
    try {
      JSONArray array = response.getJSONArray(DATA);

      for (int i = 0; i < array.length(); i++) {
        JSONObject data = array.getJSONObject(i);

        // The part before ':' names the resource and the part after it is its density; a key
        // without ':' or with a non-numeric density is skipped.
        String[] resourceKey = data.getString(RESOURCE_KEY).split(RESOURCE_KEY_DELIMITER);
        String mapKey = generateResourceMapKey(data.getString(APP_CODE), data.getString(CONTENT_CODE), resourceKey[0]);
        float resolution = 0;
        try {
          resolution = Float.parseFloat(resourceKey[1]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
          LogUtil.debug(e);
          continue;
        }

        if (resolution > deviceResolution) {
          continue;
        }

        if (resourcesMapFiltered.get(mapKey) == null) {
          resourcesMapFiltered.put(mapKey, setResourcesModel(data));
          continue;
        }

        // The stored variant's density is read back from its resourceKey, which already passed the
        // parse above.
        float resolutionLocal = Float.parseFloat(StringUtil.substringAfter(resourcesMapFiltered.get(mapKey).getResourceKey(), RESOURCE_KEY_DELIMITER));
        if (resolutionLocal < resolution) {
          resourcesMapFiltered.put(mapKey, setResourcesModel(data));
        }
      }
    } catch (JSONException e) {
      LogUtil.debug(e);
    }
    return resourcesMapFiltered;
  }

  public static String generateResourceMapKey(String appCode, String contentCode, String resourceKey) {
    return appCode + "_" + contentCode + "_" + resourceKey;
  }

  private boolean checkForNewResources(String currentAppCode, int resourcesStorageMaxSize) {
    boolean checkResult = true;
    for (Map.Entry<String, ShabiResourcesModel> entry : mResponseMap.entrySet()) {
      ShabiResourcesModel responseData = entry.getValue();
      // Ad creatives that belong to the calling app are neither downloaded nor updated here.
      if (responseData.getAppCode().equals(currentAppCode) && responseData.getContentCode().equals(AD_CREATIVE)) {
        continue;
      }

      String mapKey = entry.getKey();
      int resourceSize = responseData.getContentLength();
      if (mLocalMap.get(mapKey) == null) {
        // New resource, validate storage size
        if (resourceSize > resourcesStorageMaxSize) {
          continue;
        }
        // For example, with a cap of 100 MiB, 95 MiB stored and a new 10 MiB resource, the total
        // is 105 > 100, so entries are evicted first; if nothing is stored to evict, the resource
        // is skipped.
        if (mAdapter.getSumOfFiles() + resourceSize > resourcesStorageMaxSize) {
          LogUtil.debug(TAG, "checkForNewResources() There is no space to save the new resource. MAX: " + resourcesStorageMaxSize + " - OVER: " +
                          (mAdapter.getSumOfFiles() + resourceSize));
          if (mLocalMap.size() == 0) {
            LogUtil.debug(TAG, "checkForNewResources() There is no resource to delete.");
            continue;
          }
          openStorageSpace(resourcesStorageMaxSize);
        }
        if (!insertResource(responseData)) {
          checkResult = false;
        }
      } else {
        ShabiResourcesModel currentResource = mLocalMap.get(mapKey);

        // check if need to update
        if (currentResource.getChecksum().equals(responseData.getChecksum())) {
          LogUtil.debug(TAG, "checkForNewResources() There is no nothing to update, same checksum.");
          continue;
        }

        // The stored copy is deleted because the new version can never be stored.
        if (resourceSize > resourcesStorageMaxSize) {
          LogUtil.debug(TAG, "checkForNewResources() The file size that is trying to update, is larger than storage maximum size.");
          deleteResource(currentResource);
          continue;
        }
        // The old file's length is added to the cap because the update replaces it: cap 100,
        // stored 90 with an old file of 5 and a new one of 12 gives 102, which is not above 105,
        // so nothing is evicted and the total becomes 97.
        if (mAdapter.getSumOfFiles() + resourceSize > resourcesStorageMaxSize + currentResource.getContentLength()) {
          openStorageSpace(resourcesStorageMaxSize);
        }
        // Copying the id makes saveResource update the existing row instead of inserting a new
        // one.
        responseData.setId(currentResource.getId());
        if (!updateResource(responseData, currentResource.getValue())) {
          checkResult = false;
        }
      }
    }
    LogUtil.debug(TAG, "checkForNewResources() has been finsihed CURRENT TOTAL SIZE: " + mAdapter.getSumOfFiles());
    if (mDBHelper != null) {
      mDBHelper.close();
    }
    return checkResult;
  }

  /**
   * Deletes entries in HashMap iteration order, which is unspecified, until a deletion leaves the
   * total at or below the cap, so at least one entry is removed whenever any exist. The local map
   * is then reloaded so deleted entries drop out.
   */
  private void openStorageSpace(int resourcesStorageMaxSize) {
    for (Map.Entry<String, ShabiResourcesModel> entry : mLocalMap.entrySet()) {
      boolean isDeleted = deleteResource(entry.getValue());
      if (isDeleted && mAdapter.getSumOfFiles() <= resourcesStorageMaxSize) {
        LogUtil.debug(TAG, "openStorageSpace() STOPED CURRENT TOTAL SIZE: " + mAdapter.getSumOfFiles() +
                           " MAX: " + resourcesStorageMaxSize);
        break;
      }
    }
    mLocalMap = mAdapter.getAllResources();
  }

  private boolean insertResource(ShabiResourcesModel data) {
    return saveResource(data);
  }

  /**
   * The old file is removed only after the new one is downloaded and saved, so a failed update
   * keeps the previous version in place.
   */
  private boolean updateResource(ShabiResourcesModel data, String oldFilePath) {
    boolean success = false;
    if (saveResource(data)) {
      FileUtil.deleteFile(oldFilePath); //delete (from storage) old file after a new file was created
      success = true;
    }
    return success;
  }

  /**
   * Removes stored entries whose key is missing from the filtered server list, including resources
   * whose every variant exceeds the screen density.
   */
  private void checkDeletedResources() {
    boolean needToUpdate = false;
    for (Map.Entry<String, ShabiResourcesModel> entry : mLocalMap.entrySet()) {
      String key = entry.getKey();
      if (mResponseMap.get(key) == null) {
        boolean isDeleted = deleteResource(entry.getValue());
        if (isDeleted) {
          needToUpdate = true;
        }
      }
    }
    if (needToUpdate) {
      mLocalMap = mAdapter.getAllResources();
    }
  }

  /**
   * A missing field stops the filling at that point, and the partly filled model is still
   * returned.
   */
  private ShabiResourcesModel setResourcesModel(JSONObject data) {
    ShabiResourcesModel model = new ShabiResourcesModel();
    try {
      model.setAppCode(data.getString(APP_CODE));
      model.setContentCode(data.getString(CONTENT_CODE));
      model.setContentLength(data.getInt(CONTENT_LENGTH));
      model.setResourceKey(data.getString(RESOURCE_KEY));
      model.setValue(data.getString(VALUE));
      model.setChecksum(data.getString(CHECKSUM));
    } catch (JSONException e) {
      LogUtil.debug(e);
    }
    return model;
  }

  /**
   * Downloads to appCode_<32 random chars>.<ext> in the app's directory, then changes the model's
   * value from the URL to the local path before writing the row. An id of zero or less inserts a
   * row and a positive id updates it; a write that affects no row returns false.
   */
  private boolean saveResource(ShabiResourcesModel model) {
    String directory = getResourcesDirectoryPath(model.getAppCode());
    String filePath = directory + model.getAppCode() + "_" + StringUtil.generateRandomString(32) + "." +
                      FileUtil.getExtensionFileFromUrl(model.getValue());
    try {
      FileUtil.downloadFile(model.getValue(), filePath, model.getChecksum());
    } catch (IOException e) {
      LogUtil.debug(e);
      // nothing is stored for a file that could not be downloaded whole
      FileUtil.deleteFile(filePath);
      return false;
    }

    model.setValue(filePath);
    LogUtil.debug(TAG, (model.getId() <= 0 ? "insertResource" : "updateResource") + " APP_CODE: " + model.getAppCode() + " CONTENT_CODE: " + model.getContentCode() +
                       " CONTENT_LENGTH: " + model.getContentLength() + " RESOURCE_KEY: " +
                       model.getResourceKey() + " MD5Checksum local: " + ChecksumUtil.getChecksum(filePath, "MD5") + " MD5Checksum server: " + model.getChecksum());
    if (model.getId() <= 0) {
      long id = mAdapter.insertResource(model);
      if (id < 1) {
        return false;
      }
    } else {
      if (mAdapter.updateResource(model) < 1) {
        return false;
      }
    }
    return true;
  }

  /**
   * The file and directory are touched only after the row is deleted, and the directory is removed
   * only if it is now empty.
   */
  private boolean deleteResource(ShabiResourcesModel model) {
    boolean success = false;
    if (mAdapter.deleteResource(model.getId()) > 0) {
      LogUtil.debug(TAG, "deleteResource() id: " + model.getId() + " was deleted. File size: " + model.getContentLength());
      FileUtil.deleteFile(model.getValue());
      String directory = getResourcesDirectoryPath(model.getAppCode());
      FileUtil.deleteDirectory(directory);
      success = true;
    }
    return success;
  }

  /**
   * Reads the list straight from the database instead of mLocalMap, so it works without a prior
   * checkResources call; it then marks the resources as deleted and closes the helper.
   */
  public void deleteAllResources() {
    Map<String, ShabiResourcesModel> list = mAdapter.getAllResources();
    for (Map.Entry<String, ShabiResourcesModel> entry : list.entrySet()) {
      deleteResource(entry.getValue());
    }
    ShabiUtil.setIsResourcesAlreadyDeleted(true, mContext);
    if (mDBHelper != null) {
      mDBHelper.close();
    }
  }

  private String getResourcesDirectoryPath(String appCode) {
    // A null app code uses the shared shabi_common directory. The path ends in '/' so callers can
    // append a file name, and the directory is created if it does not exist.
    String dirName = appCode == null ? DIRECTORY_SHABI_COMMON : appCode.trim();
    String directory = mContext.getFilesDir().getAbsolutePath() + "/" + DIRECTORY_NAME + "/" + dirName + "/";
    File imageDir = new File(directory);
    if (!imageDir.exists()) {
      imageDir.mkdirs();
    }
    return directory;
  }
}
