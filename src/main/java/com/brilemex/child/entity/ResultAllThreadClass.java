/*
 * Groups thread classes per forum. inf is a list of AllForumThreadClass, each pairing a title and
 * fid with a list of ResultThreadClass.ForumThreadClass entries. inf starts as an empty list, but
 * each group's data list stays null until setData is called, so callers iterating it need a null
 * check.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 主题分类
 * 
 */
public class ResultAllThreadClass extends ResultBase implements Serializable {

	private static final long serialVersionUID = 8880870966054269969L;

	private List<AllForumThreadClass> inf = new ArrayList<AllForumThreadClass>();

	public List<AllForumThreadClass> getInf() {
		return inf;
	}

	public void setInf(List<AllForumThreadClass> inf) {
		this.inf = inf;
	}


	public static class AllForumThreadClass implements Serializable{
		private static final long serialVersionUID = 7003102258410691559L;

		private String title;
		private String fid;
		/**
		 * Unlike the outer inf, this list is left null by default.
		 */
		private List<ResultThreadClass.ForumThreadClass> data;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getFid() {
			return fid;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}

		public List<ResultThreadClass.ForumThreadClass> getData() {
			return data;
		}

		public void setData(List<ResultThreadClass.ForumThreadClass> data) {
			this.data = data;
		}
	}
}
