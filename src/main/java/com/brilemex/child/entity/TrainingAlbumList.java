/*
 * Wraps a list of TrainingAlbum items that starts empty, so getAlbum is non-null until setAlbum
 * replaces it, possibly with null.
 */
package com.brilemex.child.entity;

import java.util.ArrayList;
import java.util.List;

public class TrainingAlbumList {
    
    private List<TrainingAlbum> album;

    public TrainingAlbumList() {
        album = new ArrayList<TrainingAlbum>();
    }

    public List<TrainingAlbum> getAlbum() {
        return album;
    }

    public void setAlbum(List<TrainingAlbum> album) {
        this.album = album;
    }
    
    
}
