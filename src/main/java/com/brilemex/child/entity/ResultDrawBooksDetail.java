/*
 * Carries the detail of one picture book. data holds a DrawBooksDetail with the book's image
 * string, its play and dubbing counts and a list of DrawBooksDubbing entries, while page and
 * is_continue sit at the top level beside it. Each DrawBooksDubbing describes one dubbing with its
 * ids, user and school fields, add time, counters and int flags. The types hold values only:
 * nothing here sums, validates or cross-checks the counts, so dubbing_count and the size of list
 * can differ.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultDrawBooksDetail extends ResultBase implements Serializable{

	private static final long serialVersionUID = 1298132780191774527L;
	
	private DrawBooksDetail data;
    private int page;	
	private int is_continue;		
	public DrawBooksDetail getData() {
		return data;
	}
	public void setData(DrawBooksDetail data) {
		this.data = data;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getIs_continue() {
		return is_continue;
	}
	public void setIs_continue(int is_continue) {
		this.is_continue = is_continue;
	}
	public static class DrawBooksDetail implements Serializable{
		private static final long serialVersionUID = -1235229440322003082L;
		/**
		 * A single String, and no code here splits it into separate images.
		 */
		private String picbook_images;
		
		/**
		 * play_count also appears on each DrawBooksDubbing. The two are separate fields with no
		 * link between them.
		 */
		private int play_count;
		
		private int dubbing_count;
		
		/**
		 * Null until setList is called, since no empty list is created here.
		 */
		private List<DrawBooksDubbing> list;

		public String getPicbook_images() {
			return picbook_images;
		}

		public void setPicbook_images(String picbook_images) {
			this.picbook_images = picbook_images;
		}

		public int getPlay_count() {
			return play_count;
		}

		public void setPlay_count(int play_count) {
			this.play_count = play_count;
		}

		public int getDubbing_count() {
			return dubbing_count;
		}

		public void setDubbing_count(int dubbing_count) {
			this.dubbing_count = dubbing_count;
		}

		public List<DrawBooksDubbing> getList() {
			return list;
		}

		public void setList(List<DrawBooksDubbing> list) {
			this.list = list;
		}
		
		public static class DrawBooksDubbing implements Serializable { 
			private static final long serialVersionUID = 4976660407503813623L;

			/**
			 * dubbing_id and msg_id are separate ints. Nothing here relates them to each other or
			 * to the dubbing_id in ResultDrawVideoCompleteData.
			 */
			private int dubbing_id;

			private int msg_id;
			
			private int user_id;

			private String avatar;

			private String child_name;
			
			private String school_name;
			
			/**
			 * A long, unlike the int fields around it, and this class fixes no unit for it.
			 */
			private long add_time;
			
			private int play_count;

			private int comment_count;

			/**
			 * zan_count, comment_count and play_count read as 0 when unset, which looks the same
			 * as a real count of zero.
			 */
			private int zan_count;

			/**
			 * collection_exist, praise_exist and is_original are ints rather than booleans, so any
			 * int a caller sets is kept as is.
			 */
			private int collection_exist;

			private int praise_exist;
			
			private int is_original;
			
			private String short_desc;
			
			private int total_time;
			
			public int getMsg_id() {
				return msg_id;
			}

			public void setMsg_id(int msg_id) {
				this.msg_id = msg_id;
			}

			public int getTotal_time() {
				return total_time;
			}

			public void setTotal_time(int total_time) {
				this.total_time = total_time;
			}

			public int getIs_original() {
				return is_original;
			}

			public void setIs_original(int is_original) {
				this.is_original = is_original;
			}

			public String getShort_desc() {
				return short_desc;
			}

			public void setShort_desc(String short_desc) {
				this.short_desc = short_desc;
			}

			/**
			 * teacher's getter and setter appear here while the field is declared just below them,
			 * an ordering Java permits.
			 */
			public String getTeacher() {
				return teacher;
			}

			public void setTeacher(String teacher) {
				this.teacher = teacher;
			}

			/**
			 * Like the other Strings in DrawBooksDubbing, null until set.
			 */
			private 	String teacher;

			public int getDubbing_id() {
				return dubbing_id;
			}

			public void setDubbing_id(int dubbing_id) {
				this.dubbing_id = dubbing_id;
			}

			public int getUser_id() {
				return user_id;
			}

			public void setUser_id(int user_id) {
				this.user_id = user_id;
			}

			public String getAvatar() {
				return avatar;
			}

			public void setAvatar(String avatar) {
				this.avatar = avatar;
			}

			public String getChild_name() {
				return child_name;
			}

			public void setChild_name(String child_name) {
				this.child_name = child_name;
			}

			public String getSchool_name() {
				return school_name;
			}

			public void setSchool_name(String school_name) {
				this.school_name = school_name;
			}

			public long getAdd_time() {
				return add_time;
			}

			public void setAdd_time(long add_time) {
				this.add_time = add_time;
			}

			public int getPlay_count() {
				return play_count;
			}

			public void setPlay_count(int play_count) {
				this.play_count = play_count;
			}

			public int getComment_count() {
				return comment_count;
			}

			public void setComment_count(int comment_count) {
				this.comment_count = comment_count;
			}

			public int getZan_count() {
				return zan_count;
			}

			public void setZan_count(int zan_count) {
				this.zan_count = zan_count;
			}

			public int getPraise_exist() {
				return praise_exist;
			}

			public void setPraise_exist(int praise_exist) {
				this.praise_exist = praise_exist;
			}

			public int getCollection_exist() {
				return collection_exist;
			}

			public void setCollection_exist(int collection_exist) {
				this.collection_exist = collection_exist;
			}

		
		}
	}
}
