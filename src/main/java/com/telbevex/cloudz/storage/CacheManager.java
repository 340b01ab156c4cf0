package com.telbevex.cloudz.storage;

import android.content.Context;
import android.util.Log;

import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.model.guest.AllFilesModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CacheManager {
    private static final String TAG = CacheManager.class.getSimpleName();



    /**
     * A logged user on maximum security gets only the limit pass, which deletes every cached file.
     * Otherwise leftover temp and "-1" files go first, then the limits. A guest gets everything
     * wiped, including the stored list. If nobody is logged in, nothing happens.
     */
    public static void updateCache(Context context){
        StorageManager storageManager = StorageManager.getInstance(context);

        if(storageManager.isUserSuccessfullyLogged()){
            if(storageManager.isSecurityLevelMaximum()){
                manageCacheFolder(context);
            } else {
                deleteTempFilesFromCache(context);//if the security level is not maximum
                deleteDoubleDownloadedFiles(context);
                manageCacheFolder(context);// applying selected cache rules
            }
        } else if(storageManager.isGuestSuccessfullyLogged()){
            clearCache(context);
        }

    }

    /**
     * Builds the list of cache entries, sorts their open times and then removes the oldest entries until the
     * files number limit or the cache size limit is met. On maximum security level all cached files are deleted.
     * If entries were removed, the json array of entries is saved.
     * @param context
     */
    private static void manageCacheFolder(Context context){
        try {
            StorageManager storageManager = StorageManager.getInstance(context);
            File cacheFolder = context.getExternalFilesDir(null);
            if (cacheFolder != null) {
                List<HashMap<String, String>> cacheListMap = getCacheListMap(storageManager.getCacheFilesList(), context);
                if (cacheListMap != null && !cacheListMap.isEmpty()) {

                    // Open times are sorted ascending so count walks up from the oldest entry. For
                    // example, times 300, 100, 200 become 100, 200, 300, and a count limit of 1
                    // removes 100 then 200.
                    List<Integer> timesOpenedList = new ArrayList<Integer>();
                    for (HashMap<String, String> item : cacheListMap) {
                        // timeOpened holds epoch seconds written by addCacheFile. A non-numeric
                        // value throws, and the catch below ends the whole pass with nothing
                        // saved.
                        timesOpenedList.add(Integer.parseInt(item.get("timeOpened")));
                    }
                    Collections.sort(timesOpenedList);

                    int count = 0;
                    boolean requiresSave = false;
                    // Every file is deleted, and with them the stored entry list.
                    if(storageManager.isSecurityLevelMaximum()){
                        for (HashMap<String, String> item : cacheListMap) {
                            deleteCacheFile(item.get("encryptedFileName"), context);
                        }
                        storageManager.deleteCacheFileList();
                    } else if(storageManager.isCacheNumLimitActivated()){
                        // The count limit takes precedence: when both limits are on, the size
                        // limit below is never applied.
                        while (cacheListMap.size() > storageManager.getCacheFilesNumberLimit()) {
                            requiresSave = true;
                            // If no entry matches this time, the list does not shrink but count
                            // still advances. Running past the sorted times throws into the catch
                            // below.
                            removeCacheEntryByTime(cacheListMap, timesOpenedList.get(count), context);
                            count++;
                        }
                    } else if(storageManager.isCacheSizeLimitActivated()){
                        // Size is recomputed from the stored fileSize values after each removal
                        // and truncated to whole megabytes.
                        while (getCacheSizeMb(cacheListMap, context) > storageManager.getCacheSizeLimit()) {
                            requiresSave = true;
                            removeCacheEntryByTime(cacheListMap, timesOpenedList.get(count), context);
                            count++;
                        }
                    }

                    if (requiresSave) {
                        // When every entry was removed this string is null, and null is what gets
                        // stored.
                        String newCacheListString = getCacheListString(cacheListMap, context);
                        StorageManager.getInstance(context).setCacheFilesList(newCacheListString);
                    }

                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "manageCacheFolder " + ex.getMessage());
            ErrorManager.getInstance(context).sendError(TAG + ">manageCacheFolder", "1", ex.getMessage());
        }
    }

    /**
     * Search by time opened in the cache entries list, then remove the entry and its file in the folder
     * @param cacheListMap
     * @param timeOpened
     * @param context
     */
    private static void removeCacheEntryByTime(List<HashMap<String, String>> cacheListMap, int timeOpened, Context context){
        // Only the first entry with this open time is removed. Equal times appear twice in the
        // sorted list, so each one is reached on its own call.
        String encryptedFileName = null;
        int index = 0;
        for (HashMap<String, String> item : cacheListMap) {
            if (Integer.parseInt(item.get("timeOpened")) == timeOpened) {
                encryptedFileName = item.get("encryptedFileName");
                break;
            }
            index++;
        }

        if(encryptedFileName != null){
            // Removal happens by index after the loop, because removing while iterating the list
            // would throw ConcurrentModificationException.
            cacheListMap.remove(index);
            deleteCacheFile(encryptedFileName, context);
        }
    }

    /**
     * Check does the file is already in the cache content list; if it is, its open time is updated, otherwise
     * it is saved as a new entry in the list
     * @param fileName
     * @param encryptedName
     * @param timeStamp
     * @param fileId
     * @param context
     * @param fileSize
     */
    public static void addCacheFile(String fileName, String encryptedName, String timeStamp, String fileId, Context context, long fileSize) {
        // Entries are matched by fileId. A known file only gets its open time refreshed; its name,
        // encrypted name, time stamp and size keep their old values.
        try {
            String cacheListStr = StorageManager.getInstance(context).getCacheFilesList();
            List<HashMap<String, String>> cacheListMap = getCacheListMap(cacheListStr, context);

            boolean itemNotUsed = true;
            for (HashMap<String, String> item : cacheListMap) {
                if (fileId.equals(item.get("fileId"))) {
                    // Seconds, not milliseconds, so the value still fits the int parse in
                    // manageCacheFolder.
                    item.put("timeOpened", Long.toString(System.currentTimeMillis() / 1000));
                    itemNotUsed = false;
                    break;
                }
            }

            if (!itemNotUsed) {
                String newCacheListString = getCacheListString(cacheListMap, context);
                StorageManager.getInstance(context).setCacheFilesList(newCacheListString);
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fileId", fileId);
            jsonObject.put("fileName", fileName);
            jsonObject.put("encryptedFileName", encryptedName);
            jsonObject.put("timeStamp", timeStamp);
            // Stored as numbers here, while getCacheListString writes strings; getCacheListMap
            // reads both through toString.
            jsonObject.put("timeOpened", (System.currentTimeMillis() / 1000));
            jsonObject.put("fileSize", fileSize);

            JSONArray jsonArray;
            // The new entry is appended to the raw stored string rather than to the parsed list. A
            // string that fails to parse throws here, and nothing is stored.
            if (cacheListStr.equals("")) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(cacheListStr);
            }
            jsonArray.put(jsonObject);

            StorageManager.getInstance(context).setCacheFilesList(jsonArray.toString());
        } catch (Exception ex) {
            Log.d(TAG, "addCacheFile " + ex.getMessage());
            ErrorManager.getInstance(context).sendError(TAG + ">addCacheFile", "1", ex.getMessage());
        }
    }

    /**
     * Produce the json array string out of the list of cache entries.
     * @param cacheListMap
     * @param context
     * @return null if the list is empty or on error
     */
    public static String getCacheListString(List<HashMap<String, String>> cacheListMap, Context context){
        try {
            // A missing key gives null, and org.json drops a key whose value is null, so that
            // entry can no longer be read back by getCacheListMap.
            if (cacheListMap != null && !cacheListMap.isEmpty()) {
                JSONArray jsonArray = new JSONArray();

                for (HashMap<String, String> item : cacheListMap) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fileId", item.get("fileId"));
                    jsonObject.put("fileName", item.get("fileName"));
                    jsonObject.put("encryptedFileName", item.get("encryptedFileName"));
                    jsonObject.put("timeStamp", item.get("timeStamp"));
                    jsonObject.put("timeOpened", item.get("timeOpened"));
                    jsonObject.put("fileSize", item.get("fileSize"));

                    jsonArray.put(jsonObject);
                }

                return jsonArray.toString();
            }
        } catch (Exception ex) {
            Log.d(TAG, "getCacheListString " + ex.getMessage());
            ErrorManager.getInstance(context).sendError(TAG + ">getCacheListString", "1", ex.getMessage());
        }

        return null;
    }

    /**
     * Build again the list of hash maps out of the json array string representation
     * @param cacheListStr
     * @return
     */
    public static List<HashMap<String, String>> getCacheListMap(String cacheListStr, Context context){
        // Never returns null. On a null or unparsable string, or an entry missing a key, it
        // returns the entries built so far, possibly none.
        List<HashMap<String, String>> cacheListMap = new ArrayList<HashMap<String, String>>();
        try {
            if (!cacheListStr.equals("")) {
                JSONArray jsonArray = new JSONArray(cacheListStr);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    final HashMap<String, String> itemHashMap = new HashMap<String, String>();
                    itemHashMap.put("fileId", jsonObject.get("fileId").toString());
                    itemHashMap.put("fileName", jsonObject.get("fileName").toString());
                    itemHashMap.put("encryptedFileName", jsonObject.get("encryptedFileName").toString());
                    itemHashMap.put("timeStamp", jsonObject.get("timeStamp").toString());
                    itemHashMap.put("timeOpened", jsonObject.get("timeOpened").toString());
                    itemHashMap.put("fileSize", jsonObject.get("fileSize").toString());

                    cacheListMap.add(itemHashMap);
                }
            }
        } catch(Exception ex){
            Log.d(TAG, "getCacheListMap "+ex.getMessage());
            ErrorManager.getInstance(context).sendError(TAG+">getCacheListMap", "1", ex.getMessage());
        }
        return cacheListMap;
    }

    /**
     * Searches in the cache file list, and then returns cached file custom time stamp
     * @param encryptedFileName
     * @param context
     * @return empty string if not found
     */
    public static String getCacheFileTimeStamp(String encryptedFileName, Context context){
        try {
            // First match wins; the time stamp is returned exactly as the caller passed it to
            // addCacheFile.
            List<HashMap<String, String>> cacheMapList = getCacheListMap(StorageManager.getInstance(context).getCacheFilesList(), context);
            for(HashMap<String, String> item: cacheMapList){
                if(item.get("encryptedFileName") != null && item.get("encryptedFileName").equals(encryptedFileName)){
                    return item.get("timeStamp");
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "getCacheFileTimeStamp " + ex.getMessage());
            ErrorManager.getInstance(context).sendError(TAG + ">getCacheFileTimeStamp", "1", ex.getMessage());
        }
        return "";
    }

    /**
     * Check does the file exist in cache folder.
     * @param encryptedFileName
     * @param context
     * @return
     */
    public static File getCacheFile(String encryptedFileName, Context context){
        File cacheFile = null;
        try {
            if(encryptedFileName != null) {
                File cacheFolder = context.getExternalFilesDir(null);
                if(cacheFolder != null){
                    File[] folderCont = cacheFolder.listFiles();
                    // On maximum security this always returns null, even if the file is on disk.
                    if (!StorageManager.getInstance(context).isSecurityLevelMaximum() && folderCont != null && folderCont.length > 0) {
                        for (File file : cacheFolder.listFiles()) {
                            if (file.getName().equals(encryptedFileName)) {
                                cacheFile = file;
                                break;
                            }
                        }
                    }
                }

            }
        } catch (Exception ex) {
            Log.d(TAG, "getCacheFile " + ex.getMessage());
            ErrorManager.getInstance(context).sendError(TAG + ">getCacheFile", "1", ex.getMessage());
        }
        return cacheFile;
    }

    /**
     * Retrieves by file name the cache file name and returns the the encrypted name
     * @param file
     * @param context
     * @return
     */
    public static String getEncryptedFileName(AllFilesModel file, Context context){
        try {
            String decryptedName = file.getItem_name();

            // Matched by plain file name, not fileId. When two cached files share a name, the
            // first entry wins.
            List<HashMap<String, String>> cachedList = getCacheListMap(StorageManager.getInstance(context).getCacheFilesList(), context);
            for(HashMap<String, String> cacheItem: cachedList){
                String decrName = cacheItem.get("fileName");
                if(decrName != null && decrName.equals(decryptedName)){
                    return cacheItem.get("encryptedFileName");
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "getEncryptedFileName " + ex.getMessage());
            ErrorManager.getInstance(context).sendError(TAG + ">getEncryptedFileName", "1", ex.getMessage());
        }
        return "";
    }

    /**
     * Returns the size of cached file in bytes
     * @param file
     * @param context
     * @return -1 if the file is not cached
     */
    public static long getCachedFileSize(AllFilesModel file, Context context){
        String encrFileName = getEncryptedFileName(file, context);

        // Size comes from the file on disk, not from the stored fileSize. Also returns -1 on
        // maximum security, where getCacheFile returns null.
        File encrFile = getCacheFile(encrFileName, context);
        if(encrFile != null){
            return encrFile.length();
        }

        return -1;
    }

    /**
     * Returns the cache size in megabytes by summing the file sizes stored in the cache entries.
     * @param cacheListMap
     * @param context
     * @return
     */
    private static long getCacheSizeMb(List<HashMap<String, String>> cacheListMap, Context context) {
        long cacheSizeMb = 0;
        // Without an external files dir this returns 0, which ends the size-limit loop at once.
        File cacheFolder = context.getExternalFilesDir(null);
        if (cacheFolder != null) {
            long cacheSize = 0;
            for (HashMap<String, String> cacheItem : cacheListMap) {
                // A non-numeric fileSize throws NumberFormatException, which is not caught here.
                cacheSize += Long.valueOf(cacheItem.get("fileSize"));
            }
           // Integer division: 3,500,000 bytes gives 3, so a cache just under the next megabyte is
           // counted low.
           cacheSizeMb = cacheSize / 1024 / 1024;
        }
        return cacheSizeMb;
    }

    /**
     * Removes single file from the cache folder
     * @param file
     * @param context
     */
    public static void deleteCacheFile(AllFilesModel file, Context context) {
        deleteCacheFile(getEncryptedFileName(file, context), context);
    }

    /**
     * Removes single file from the cache folder
     * @param encrFileName encrypted file name
     * @param context
     */
    public static void deleteCacheFile(String encrFileName, Context context) {
        // An empty name is the not-found result of getEncryptedFileName, so nothing is deleted; a
        // null name throws here. Only the first file with this exact name is removed, and the
        // delete result is ignored.
        if (!encrFileName.equals("")) {
            File cacheFolder = context.getExternalFilesDir(null);
            if(cacheFolder != null){
                File[] folderCont = cacheFolder.listFiles();
                if (folderCont != null && folderCont.length > 0) {
                    for (File file : cacheFolder.listFiles()) {
                        if (file.getName().equals(encrFileName)) {
                            file.delete();
                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * Deletes the cache file list and then all files in the cache folder
     * @param context
     * @return
     */
    public static boolean clearCache(Context context) {
        // The list is cleared first, so it is gone even when the folder can't be emptied. Returns
        // false only when the folder is unavailable or an exception occurs; single failed deletes
        // are not reported.
        StorageManager.getInstance(context).deleteCacheFileList();
        return deleteCacheFolderContent(context);
    }

    /**
     * Removes all content of the cache folder.
     * @param context
     * @return
     */
    private static boolean deleteCacheFolderContent(Context context) {
        try {
            File cacheFolder = context.getExternalFilesDir(null);
            if (cacheFolder != null) {
                File[] folderCont = cacheFolder.listFiles();
                if (folderCont != null && folderCont.length > 0) {
                    for (File file : folderCont) {
                        file.delete();
                    }
                }
                return true;
            }
        } catch (Exception ex) {
            Log.d(TAG, "deleteCacheFolderContent " + ex.getMessage());
            ErrorManager.getInstance(context).sendError(TAG + ">deleteCacheFolderContent", "1", ex.getMessage());
        }
        return false;
    }

    /**
     * Removes files from the cache folder whose name contains '_temp'
     * @param context
     */
    private static void deleteTempFilesFromCache(Context context) {
        try {
            File cacheFolder = context.getExternalFilesDir(null);
            if(cacheFolder != null){
                File[] folderCont = cacheFolder.listFiles();
                if(folderCont !=null && folderCont.length > 0) {
                    for (File file : cacheFolder.listFiles()) {
                        // Substring match anywhere in the name. The stored entry list is not
                        // updated, so entries may then name missing files.
                        if (file.getName().contains("_temp")) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "deleteTempFilesFromCache " + ex.getMessage());
            ErrorManager.getInstance(context).sendError(TAG + ">deleteTempFilesFromCache", "1", ex.getMessage());
        }
    }

    /**
     * Removes files from the cache folder whose name contains '-1'
     * @param context
     */
    private static void deleteDoubleDownloadedFiles(Context context){
        try {
            File cacheFolder = context.getExternalFilesDir(null);
            if(cacheFolder != null){
                File[] folderCont = cacheFolder.listFiles();
                if(folderCont !=null && folderCont.length > 0) {
                    for (File file : cacheFolder.listFiles()) {
                        // Any name containing "-1" matches, e.g. "x-12" as well as "x-1". The
                        // stored entry list is not updated.
                        if (file.getName().contains("-1")) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "deleteDoubleDownloadedFiles " + ex.getMessage());
            ErrorManager.getInstance(context).sendError(TAG + ">deleteDoubleDownloadedFiles", "1", ex.getMessage());
        }
    }
}
