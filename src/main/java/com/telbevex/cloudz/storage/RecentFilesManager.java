/*
 * Keeps the recently opened files as a JSON array string stored through StorageManager.
 * storeRecentOpenedFiles reads the list through getRecentOpenedFileNames, refreshes or appends an
 * entry and writes it back through saveRecentList, which drops one entry when the count exceeds
 * the limit. deleteFileNameFromRecent edits the stored JSON directly, and setRecentFilesLimit
 * wipes or trims the list before storing the new limit. Each method catches its exceptions, logs
 * them and reports them to ErrorManager instead of throwing.
 */
package com.telbevex.cloudz.storage;

import android.content.Context;
import android.util.Log;

import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.model.guest.AllFilesModel;
import com.telbevex.cloudz.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AllFilesDateComparator;

public class RecentFilesManager {

    private final static String TAG = RecentFilesManager.class.getSimpleName();

    /**
     * The same pattern writes and parses dateOpened, so stored dates must keep this form or
     * reading them fails.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    /**
     * Method to overwrite the old JSONArray of the opened files names stored in shared preferences with a new updated list
     * A new entry is added only when the file is not present in the list.
     * If the list exceeds the user-defined limit, then the second to last entry is removed.
     * @param fileName
     * @param fileId
     * @param encryptedFileName
     * @param context
     */
    public static void storeRecentOpenedFiles(String fileName, String fileId, String encryptedFileName, Context context) {
        try {

            StorageManager storageManager = StorageManager.getInstance(context);
            int recentFilesLimit = storageManager.getRecentFilesLimit();

            // Nothing is recorded when the limit is 0 or below, when isUserSuccessfullyLogged is
            // false, or at maximum security level.
            if (recentFilesLimit > 0 && storageManager.isUserSuccessfullyLogged() && !storageManager.isSecurityLevelMaximum()) {

                boolean itemNotUsed = true;
                // Comes back sorted by AllFilesDateComparator, and empty when nothing is stored or
                // the stored text can't be read.
                List<AllFilesModel> recentFileNames = getRecentOpenedFileNames(context);
                if (!recentFileNames.isEmpty()) {
                    //if the file is already in the recent list then the open date time is overwritten
                    for(int i = 0; i < recentFileNames.size(); i++){
                        AllFilesModel file = recentFileNames.get(i);
                        // There is no break, so every entry with this id gets the new time; a null
                        // fileId throws and the store is abandoned in the catch.
                        if (fileId.equals(file.getItem_id())) {
                            // The current time is taken as text from DateUtil and parsed with
                            // dateFormat, so that text must match dd.MM.yyyy HH:mm:ss or the whole
                            // store is abandoned.
                            file.setDateOpened(dateFormat.parse(DateUtil.getTodayDateAndTime()));
                            recentFileNames.set(i, file);
                            itemNotUsed = false;
                        }
                    }
                }

                if (itemNotUsed) {
                    // The type is left unset here because saveRecentList writes "f" for every
                    // entry.
                    AllFilesModel allFilesModel = new AllFilesModel(context);
                    allFilesModel.setItem_name(fileName);
                    allFilesModel.setItem_id(fileId);
                    allFilesModel.setEncryptedFileName(encryptedFileName);
                    allFilesModel.setDateOpened(dateFormat.parse(DateUtil.getTodayDateAndTime()));
                    // Appended at the end, so saveRecentList's trimming, which drops the entry at
                    // size minus 2, never removes this new entry.
                    recentFileNames.add(allFilesModel);
                }

                saveRecentList(recentFileNames, context);
            }

        } catch (Exception ex) {
            Log.d(TAG, "storeRecentOpenedFiles " + ex.getMessage());
            ErrorManager.getInstance(context).sendError(TAG + ">storeRecentOpenedFiles", "1", ex.getMessage());
        }
    }

    /**
     * Trims at most one entry and writes the list as JSON; a null or empty list leaves the stored
     * value unchanged, so this cannot clear the list.
     */
    private static void saveRecentList(List<AllFilesModel> recentFileNames, Context context) {
        try {
            if(recentFileNames != null && !recentFileNames.isEmpty()){

                StorageManager storageManager = StorageManager.getInstance(context);
                int recentFilesLimit = storageManager.getRecentFilesLimit();
                // Only one entry goes per call: with limit 3 and list A, B, C, D, C is removed and
                // A, B, D is saved. With one entry and limit 0, index -1 throws and nothing is
                // saved.
                if(recentFileNames.size() > recentFilesLimit){
                    recentFileNames.remove(recentFileNames.size() - 2);//remove second to last
                }

                JSONArray jsonArray = new JSONArray();
                for (AllFilesModel file : recentFileNames) {
                    JSONObject jObject = new JSONObject();
                    jObject.put("fileName", file.getItem_name());
                    jObject.put("encryptedFileName", file.getEncryptedFileName());
                    jObject.put("fileId", file.getItem_id());
                    jObject.put("type", "f");
                    // Written with dateFormat so getRecentOpenedFileNames can parse it back.
                    jObject.put("dateOpened", dateFormat.format(file.getDateOpened()));
                    jsonArray.put(jObject);
                }

                storageManager.setRecentFilesList(jsonArray.toString());
            }
        } catch (Exception ex) {
            Log.d(TAG, "updateRecentList " + ex.getMessage());
            ErrorManager.getInstance(context).sendError(TAG + ">updateRecentList", "1", ex.getMessage());
        }
    }

    /**
     * Converting the raw JSON array string representation of the recent opened files to list of files.
     * @param context
     * @return
     */
    public static List<AllFilesModel> getRecentOpenedFileNames(Context context) {
        // Created before the try, so a failure part way returns the entries parsed so far,
        // unsorted, rather than null.
        List<AllFilesModel> list = new ArrayList<AllFilesModel>();
        try {

            final String recentOpenedFilesStr = StorageManager.getInstance(context).getRecentFilesList();
            if (!recentOpenedFilesStr.equals("")) {
                JSONArray jsonArray = new JSONArray(recentOpenedFilesStr);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    final AllFilesModel allFilesModel = new AllFilesModel(context);
                    allFilesModel.setItem_name(jsonObject.get("fileName").toString());
                    allFilesModel.setItem_id(jsonObject.get("fileId").toString());
                    allFilesModel.setEncryptedFileName(jsonObject.get("encryptedFileName").toString());
                    // JSONObject.get throws on a missing key, so an entry lacking any field ends
                    // the read at that entry.
                    allFilesModel.setType(jsonObject.get("type").toString());
                    allFilesModel.setDateOpened(dateFormat.parse(jsonObject.get("dateOpened").toString()));

                    list.add(allFilesModel);
                }

                // Callers, and the trimming in setRecentFilesLimit, see the comparator's order
                // rather than the stored order.
                Collections.sort(list, new AllFilesDateComparator());
            }
        } catch (Exception ex) {
            Log.d(TAG, "getRecentOpenedFileNames " + ex.getMessage());
            ErrorManager.getInstance(context).sendError(TAG + ">getRecentOpenedFileNames", "1", ex.getMessage());
        }
        return list;
    }

    /**
     * method to search and delete the file name out of the recently shown
     * @param fileId
     * @param context
     */
    public static void deleteFileNameFromRecent(String fileId, Context context){
        try {
            StorageManager storageManager = StorageManager.getInstance(context);
            String recentNamesArrayStr  = storageManager.getRecentFilesList();
            // Works on the raw JSON rather than the model list, so the other entries keep their
            // stored fields and order.
            if (!recentNamesArrayStr.equals("")) {
                JSONArray jsonArray = new JSONArray(recentNamesArrayStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Only the first match is removed.
                    if (jsonObject.getString("fileId").equals(fileId)) {
                        // Copies every element into a list, drops index i and rebuilds the array:
                        // a match at index 1 of a, b, c stores a, c. The break follows because the
                        // loop's indexes no longer match the rebuilt array.
                        ArrayList<Object> jsonObjectList = new ArrayList<Object>();
                        for (int p = 0, l = jsonArray.length(); p < l; p++) {
                            jsonObjectList.add(jsonArray.get(p));
                        }
                        jsonObjectList.remove(i);
                        jsonArray = new JSONArray(jsonObjectList);
                        storageManager.setRecentFilesList(jsonArray.toString());
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "deleteFileNameFromRecent " + ex.getMessage());
            ErrorManager.getInstance(context).sendError(TAG + ">deleteFileNameFromRecent", "1", ex.getMessage());
        }
    }

    /**
     * A new limit of 0 wipes the list, a smaller limit trims it, and an equal or larger one leaves
     * it as is; the limit is stored last, so if trimming throws the old limit stays.
     */
    public static void setRecentFilesLimit(int newLimit, Context context){
        try {
            StorageManager storageManager = StorageManager.getInstance(context);
            int oldLimit = storageManager.getRecentFilesLimit();

            if (newLimit == 0) {//if the limit is no to keep record removes all names from the stored array
                storageManager.deleteRecentList();
            } else if (newLimit < oldLimit) {
                // The list is already in comparator order, so trimming keeps the first newLimit
                // entries in that order.
                List<AllFilesModel> list = getRecentOpenedFileNames(context);
                // keep only the first newLimit entries
                list.subList(Math.max(0, Math.min(newLimit, list.size())), list.size()).clear();
                // With newLimit 2 and five entries, three are cleared; saveRecentList still reads
                // the larger old limit here, so it removes nothing more. A negative limit clears
                // every entry, and the empty list is then not written.
                saveRecentList(list, context);
            }

            storageManager.setRecentFilesLimit(newLimit);
        } catch (Exception ex) {
            Log.d(TAG, "setRecentFilesLimit " + ex.getMessage());
            ErrorManager.getInstance(context).sendError(TAG + ">setRecentFilesLimit", "1", ex.getMessage());
        }
    }
}
