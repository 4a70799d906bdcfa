/*
 * Holds one Kindergarten record with class and kindergarten names, user and parent ids, and an int
 * i_am_seller value.
 */
package com.brilemex.child.entity;

public class ResultKindergarten extends ResultBase{
	
	/**
	 * Created eagerly, so getData returns a non-null empty record until setData replaces it;
	 * passing null to setData removes that guarantee.
	 */
	private Kindergarten data = new Kindergarten();

	public Kindergarten getData() {
		return data;
	}

	public void setData(Kindergarten data) {
		this.data = data;
	}

	/**
	 * This nested record does not declare Serializable, and its ids are Strings rather than ints;
	 * i_am_seller reads 0 when not set.
	 */
	public static class Kindergarten {

		private String class_name;
		private String user_id ;
		private String kindergarten;
		private String my_parent_id ;
		private int i_am_seller ;
		
		public String getClass_name() {
			return class_name;
		}
		public void setClass_name(String class_name) {
			this.class_name = class_name;
		}
		public String getUser_id() {
			return user_id;
		}
		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}
		public String getKindergarten() {
			return kindergarten;
		}
		public void setKindergarten(String kindergarten) {
			this.kindergarten = kindergarten;
		}
		public String getMy_parent_id() {
			return my_parent_id;
		}
		public void setMy_parent_id(String my_parent_id) {
			this.my_parent_id = my_parent_id;
		}
		public int getI_am_seller() {
			return i_am_seller;
		}
		public void setI_am_seller(int i_am_seller) {
			this.i_am_seller = i_am_seller;
		}
	}
}
