/*
 * Holds a serializable server result whose payload is a list of class records, with the remaining
 * fields inherited from ResultBase. ClassInfo is a plain bean with one getter and setter per
 * field, and the field names keep their snake_case form.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultClassInfo extends ResultBase implements Serializable {
	/**
	 * Fixed so that changing the class keeps it compatible with instances serialized earlier;
	 * changing this value makes those instances fail to deserialize.
	 */
	private static final long serialVersionUID = -823097237471115150L;
	/**
	 * Null until setData is called; the getter returns the stored list itself, so callers share
	 * it.
	 */
	private List<ClassInfo> data;

	public List<ClassInfo> getData() {
		return data;
	}

	public void setData(List<ClassInfo> data) {
		this.data = data;
	}

	/**
	 * Static and Serializable so that it is serialized along with the outer result's list; int
	 * fields default to 0 and class_name to null until set.
	 */
	public static class ClassInfo implements Serializable {
		private static final long serialVersionUID = 555874357393417280L;
		private int class_id;
		private int school_id;
		private int kids_count;
		private int teacher_count;
		private int invite_code;
		private String class_name;
		private int create_by;
		private int sort_order;
		private int is_manage_group;

		public int getTeacher_count() {
			return teacher_count;
		}

		public void setTeacher_count(int teacher_count) {
			this.teacher_count = teacher_count;
		}

		public int getKids_count() {
			return kids_count;
		}

		public void setKids_count(int kids_count) {
			this.kids_count = kids_count;
		}

		public int getInvite_code() {
			return invite_code;
		}

		public void setInvite_code(int invite_code) {
			this.invite_code = invite_code;
		}

		public int getClass_id() {
			return class_id;
		}

		public void setClass_id(int class_id) {
			this.class_id = class_id;
		}

		public int getSchool_id() {
			return school_id;
		}

		public void setSchool_id(int school_id) {
			this.school_id = school_id;
		}

		public String getClass_name() {
			return class_name;
		}

		public void setClass_name(String class_name) {
			this.class_name = class_name;
		}

		public int getCreate_by() {
			return create_by;
		}

		public void setCreate_by(int create_by) {
			this.create_by = create_by;
		}

		public int getSort_order() {
			return sort_order;
		}

		public void setSort_order(int sort_order) {
			this.sort_order = sort_order;
		}

		public int getIs_manage_group() {
			return is_manage_group;
		}

		public void setIs_manage_group(int is_manage_group) {
			this.is_manage_group = is_manage_group;
		}
	}
}
