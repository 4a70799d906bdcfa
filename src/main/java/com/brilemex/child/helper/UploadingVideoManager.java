/*
 * Keeps, per class id, lists of school share messages whose video uploads are in progress, in one
 * process-wide map created along with the singleton. Callers add an item, replace it by unique id,
 * and remove it when done; clear drops the entries of every class.
 */
package com.brilemex.child.helper;

import com.brilemex.child.entity.ResultSchoolShareMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadingVideoManager {
    private static final String TAG = "childedu.UploadingVideoManager";
    private static UploadingVideoManager mInstance = null;

    private static Map<Integer,List<ResultSchoolShareMsg.SchoolShareMessage>> mUploadingMap = null;

    private UploadingVideoManager() {

    }

    /**
     * Double-checked lazy creation; the map is created together with the instance, so it stays
     * null until getInstance first runs.
     */
    public static UploadingVideoManager getInstance() {
        if (mInstance == null) {
            synchronized (UploadingVideoManager.class) {
                if (mInstance == null) {
                    mInstance = new UploadingVideoManager();
                    mUploadingMap = new HashMap<>();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the live map, so changes made by callers alter the shared state directly.
     */
    public Map<Integer,List<ResultSchoolShareMsg.SchoolShareMessage>> getmUploadingMap () {
        return mUploadingMap;
    }

    /**
     * Appends to the class's list, creating the list if absent; duplicates are not checked, so the
     * same item added twice appears twice.
     */
    public void addUploadingItem(int classId, ResultSchoolShareMsg.SchoolShareMessage item) {
        if (mUploadingMap == null) {
            return;
        }
        if (item == null) {
            return;
        }
        List<ResultSchoolShareMsg.SchoolShareMessage> list = mUploadingMap.get(classId);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(item);
        mUploadingMap.put(classId, list);
    }

    /**
     * Replaces every entry in the class's list whose unique id matches; ids of zero or below, and
     * classes with no list, are ignored.
     */
    public void updateUploadingItem(int classId, long uniqueId, ResultSchoolShareMsg.SchoolShareMessage item) {
        if (mUploadingMap == null) {
            return;
        }
        if (item == null) {
            return;
        }
        if (uniqueId <= 0) {
            return;
        }

        List<ResultSchoolShareMsg.SchoolShareMessage> list = mUploadingMap.get(classId);
        if (list == null || list.size() == 0) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            ResultSchoolShareMsg.SchoolShareMessage temp = list.get(i);
            if (temp != null) {
                if (temp.getUniqueId() == uniqueId) {
                    list.set(i, item);
                }
            }
        }
    }

    /**
     * Removes only the first entry with a matching unique id, then stops; list.remove(Object)
     * removes the first element equal to it.
     */
    public void removeUploadingItem(int classId, long uniqueId) {

        if (mUploadingMap == null) {
            return;
        }
        if (mUploadingMap.get(classId) == null) {
            return;
        }
        List<ResultSchoolShareMsg.SchoolShareMessage> list = mUploadingMap.get(classId);
        for (int i = 0; i < list.size(); i++) {
            ResultSchoolShareMsg.SchoolShareMessage temp = list.get(i);
            if (temp != null) {
                if (temp.getUniqueId() == uniqueId) {
                    list.remove(temp);
                    break;
                }
            }
        }
        mUploadingMap.put(classId, list);
    }

    public void clear() {
        if (mUploadingMap != null) {
            mUploadingMap.clear();
        }
    }
}
