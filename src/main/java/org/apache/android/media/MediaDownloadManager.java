/*
 * Keeps one shared pair of maps from class id to media info: one for entries already downloaded,
 * one for entries still downloading. Callers get the single instance through getInstance. They
 * then add entries through the put methods, or read and change the maps directly through the
 * getters.
 */
package org.apache.android.media;

import com.brilemex.child.entity.ResultSchoolMediaInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MediaDownloadManager {
	private static MediaDownloadManager instance;
	private static Lock lock = new ReentrantLock();
	
	private Map<Integer, ResultSchoolMediaInfo.Data> downloadedMap = new HashMap<Integer, ResultSchoolMediaInfo.Data>();
	private Map<Integer, ResultSchoolMediaInfo.Data> downloadingMap = new HashMap<Integer, ResultSchoolMediaInfo.Data>();
	
	/**
	 * Tests for null before and after taking the lock, so a caller that waited on the lock while
	 * another thread built the instance returns that instance rather than making a second.
	 */
	public static MediaDownloadManager getInstance(){
		if(instance == null){
			lock.lock();
			if(instance == null){
				instance = new MediaDownloadManager();
			}
			lock.unlock();
		}
		
		return instance;
	}
	
	private MediaDownloadManager(){
		
	}
	
	
	public Map<Integer, ResultSchoolMediaInfo.Data> getDownloadedMap() {
		return downloadedMap;
	}


	public Map<Integer, ResultSchoolMediaInfo.Data> getDownloadingMap() {
		return downloadingMap;
	}


	public void putInfoToDownloadedMap(int classId,
			ResultSchoolMediaInfo.Data info) {
		// A class id of zero or a null info is ignored, so zero never becomes a key; putting an id
		// that is already present replaces its info.
		if (classId == 0 || this.downloadedMap == null || info == null) {
			return;
		}
		this.downloadedMap.put(classId, info);
	}
	
	public void putInfoToDownloadingMap(int classId,
			ResultSchoolMediaInfo.Data info) {
		if (classId == 0 || this.downloadingMap == null || info == null) {
			return;
		}
		this.downloadingMap.put(classId, info);
	}
}
