/*
 * Carries gift records under data as a Gift, which holds eight separate lists, gift_code1 through
 * gift_code8, each of GiftInfo entries. A GiftInfo records the sender's int id, nick name and user
 * name together with an int gift_code. Each list is its own field with its own getter and setter,
 * not an array or map, so code that picks a list by number has to branch over all eight accessors.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultGiftInfo extends ResultBase implements  Serializable{
	/**
	 * Fixed version id. Changing it breaks deserialization of previously stored instances.
	 */
	private static final long serialVersionUID = -6900518864751034451L;
	private Gift data;

	public Gift getData() {
		return data;
	}

	public void setData(Gift data) {
		this.data = data;
	}

	public static  class   Gift  implements Serializable{

		private static final long serialVersionUID = -31096707849694443L;

		/**
		 * All eight lists stay null until their setters run, so an absent list and an empty one
		 * look different to callers.
		 */
		private List<GiftInfo> gift_code1;
		
		private List<GiftInfo> gift_code2;
		
		private List<GiftInfo> gift_code3;
		
		private List<GiftInfo> gift_code4;
		
		private List<GiftInfo> gift_code5;
		
		private List<GiftInfo> gift_code6;
		
		private List<GiftInfo> gift_code7;
		
		private List<GiftInfo> gift_code8;

		public List<GiftInfo> getGift_code1() {
			return gift_code1;
		}

		public void setGift_code1(List<GiftInfo> gift_code1) {
			this.gift_code1 = gift_code1;
		}

		public List<GiftInfo> getGift_code2() {
			return gift_code2;
		}

		public void setGift_code2(List<GiftInfo> gift_code2) {
			this.gift_code2 = gift_code2;
		}

		public List<GiftInfo> getGift_code3() {
			return gift_code3;
		}

		public void setGift_code3(List<GiftInfo> gift_code3) {
			this.gift_code3 = gift_code3;
		}

		public List<GiftInfo> getGift_code4() {
			return gift_code4;
		}

		public void setGift_code4(List<GiftInfo> gift_code4) {
			this.gift_code4 = gift_code4;
		}

		public List<GiftInfo> getGift_code5() {
			return gift_code5;
		}

		public void setGift_code5(List<GiftInfo> gift_code5) {
			this.gift_code5 = gift_code5;
		}

		public List<GiftInfo> getGift_code6() {
			return gift_code6;
		}

		public void setGift_code6(List<GiftInfo> gift_code6) {
			this.gift_code6 = gift_code6;
		}

		public List<GiftInfo> getGift_code7() {
			return gift_code7;
		}

		public void setGift_code7(List<GiftInfo> gift_code7) {
			this.gift_code7 = gift_code7;
		}

		public List<GiftInfo> getGift_code8() {
			return gift_code8;
		}

		public void setGift_code8(List<GiftInfo> gift_code8) {
			this.gift_code8 = gift_code8;
		}
		/**
		 * gift_code 详情
		 */
		public static class GiftInfo implements Serializable{

			private static final long serialVersionUID = -1928455414518574357L;

			/**赠送人*/
			private int sender;
			
			public int getSender() {
				return sender;
			}

			public void setSender(int sender) {
				this.sender = sender;
			}

			/**赠送人昵称*/
			private 	String nick_name;
			
			/**赠送人账号*/
			private String user_name;
			
			/**礼物类型*/
			private int gift_code;

			public String getNick_name() {
				return nick_name;
			}

			public void setNick_name(String nick_name) {
				this.nick_name = nick_name;
			}

			/**
			 * nick_name and user_name stay null until set, while sender and gift_code read as 0.
			 */
			public String getUser_name() {
				return user_name;
			}

			public void setUser_name(String user_name) {
				this.user_name = user_name;
			}

			/**
			 * gift_code is an int on each entry, separate from the numbered list field the entry
			 * sits in, and nothing here checks that the two agree.
			 */
			public int getGift_code() {
				return gift_code;
			}

			public void setGift_code(int gift_code) {
				this.gift_code = gift_code;
			}
			
		}
	}
}
