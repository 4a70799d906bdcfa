/*
 * Returns a set of int display switches under data, held in DisplayMsg with one field per feature
 * named in the field comments. For four of the five fields, the getters and setters sit above the
 * field declarations. Java allows this, since the order of members in a class does not affect
 * access.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 返回显示开关状态
 *                
 */
public class ResultDisplayMsg extends ResultBase implements Serializable{
	private static final long serialVersionUID = -4093500618014949422L;
	private DisplayMsg data;

	public ResultDisplayMsg() {
		
	}

	public DisplayMsg getData() {
		return data;
	}

	public void setData(DisplayMsg data) {
		this.data = data;
	}
	 
	public static class DisplayMsg implements Serializable {
		private static final long serialVersionUID = 5494551892263078275L;
		//公告
		private int bulletin_show;

		public int getBulletin_show() {
			return bulletin_show;
		}

		public void setBulletin_show(int bulletin_show) {
			this.bulletin_show = bulletin_show;
		}

		public int getMedicine_show() {
			return medicine_show;
		}

		public void setMedicine_show(int medicine_show) {
			this.medicine_show = medicine_show;
		}

		public int getRecipe_show() {
			return recipe_show;
		}

		public void setRecipe_show(int recipe_show) {
			this.recipe_show = recipe_show;
		}

		public int getActivities_show() {
			return activities_show;
		}

		public void setActivities_show(int activities_show) {
			this.activities_show = activities_show;
		}

		public int getMailbox_show() {
			return mailbox_show;
		}

		public void setMailbox_show(int mailbox_show) {
			this.mailbox_show = mailbox_show;
		}

		//药闻
		private int medicine_show;
		
		//每日食谱
		private int recipe_show;
		
		//活动
		private int activities_show;
		
		//信箱
		private int mailbox_show;
		

	}
}
