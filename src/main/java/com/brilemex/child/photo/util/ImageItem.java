/*
 * Serializable holder of one picture's file path and rotation, filled by AlbumHelper and kept in
 * Bimp's shared selection.
 */
package com.brilemex.child.photo.util;

import java.io.Serializable;

/**
 * One picture of the phone's albums.
 */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String imagePath;
    /**
     * The picture's rotation in degrees, as the media store gives it.
     */
    public int mOrientation;

    public String getImagePath() {
        return imagePath;
    }

    public int getmOrientation() {
        return mOrientation;
    }
}
