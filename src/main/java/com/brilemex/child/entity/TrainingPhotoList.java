/*
 * Adds a list of TrainingPhoto items to the ResultBase fields; the constructor runs the parent's
 * setup first and then starts the list empty.
 */
package com.brilemex.child.entity;

import java.util.ArrayList;
import java.util.List;

public class TrainingPhotoList extends ResultBase {

    private List<TrainingPhoto> photo;

    public TrainingPhotoList() {
        super();
        photo = new ArrayList<TrainingPhoto>();
    }

    public List<TrainingPhoto> getPhoto() {
        return photo;
    }

    public void setPhoto(List<TrainingPhoto> photo) {
        this.photo = photo;
    }

}
