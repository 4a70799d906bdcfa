/*
 * Result holder for a list of ClassMsg entries. Each entry carries a type id and name, an image
 * URL, a message text, a link and two int flags. The list starts empty rather than null. Each
 * entry holds only what is set on it, with ints at 0 and Strings at null by default.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultClassMsg extends ResultBase implements Serializable {

	private static final long serialVersionUID = 1324772357384680898L;

	private List<ClassMsg> data = new ArrayList<ClassMsg>();

	public List<ClassMsg> getData() {
		return data;
	}

	public void setData(List<ClassMsg> data) {
		this.data = data;
	}

	public static class ClassMsg implements Serializable {
		private static final long serialVersionUID = 2840197894212257002L;

		private int type_id;

		private String type_name;

		private String img_url;

		/**
		 * is_show_unread and has_unread are kept as ints, not booleans, so any value a caller sets
		 * passes through unchanged. This class gives them no meaning and does no range check.
		 */
		private int is_show_unread;

		private String msg;

		private int has_unread;
		
		private String link;

		public int getType_id() {
			return type_id;
		}

		public void setType_id(int type_id) {
			this.type_id = type_id;
		}

		public String getType_name() {
			return type_name;
		}

		public void setType_name(String type_name) {
			this.type_name = type_name;
		}

		public String getImg_url() {
			return img_url;
		}

		public void setImg_url(String img_url) {
			this.img_url = img_url;
		}

		public int getIs_show_unread() {
			return is_show_unread;
		}

		public void setIs_show_unread(int is_show_unread) {
			this.is_show_unread = is_show_unread;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public int getHas_unread() {
			return has_unread;
		}

		public void setHas_unread(int has_unread) {
			this.has_unread = has_unread;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

	}

}
