/*
 * Bundles one Training with its photo and course lists; the constructor creates both lists empty,
 * while training stays null until set.
 */
package com.brilemex.child.entity;

import java.util.ArrayList;
import java.util.List;

public class TrainingDetail {

	private Training training;
	private List<TrainingPhoto> photo_list;
	private List<TrainingCourse> course_list;

	/**
	 * Empty lists let callers iterate photos and courses without null checks unless a setter later
	 * stores null.
	 */
	public TrainingDetail() {
		photo_list = new ArrayList<TrainingPhoto>();
		course_list = new ArrayList<TrainingCourse>();
	}

	public Training getTraining() {
		return training;
	}

	public void setTraining(Training training) {
		this.training = training;
	}

	public List<TrainingPhoto> getPhoto_list() {
		return photo_list;
	}

	public void setPhoto_list(List<TrainingPhoto> photo_list) {
		this.photo_list = photo_list;
	}

	public List<TrainingCourse> getCourse_list() {
		return course_list;
	}

	public void setCourse_list(List<TrainingCourse> course_list) {
		this.course_list = course_list;
	}

}
