/*
 * Serializable holder for a VIP member introduction payload. The outer class adds a single data
 * object to whatever ResultBase carries. The nested VipMemberIntro groups one purchase entry,
 * three lists of a shared item type, a list of series entries and a list of banners. None of the
 * types compute or validate anything; each field is stored and returned by reference exactly as
 * set.
 */
package com.brilemex.child.entity;

import com.brilemex.child.entity.ResultDailySync.SyncData.VipInfo;
import com.brilemex.child.entity.ResultSeriesInfo.SeriesInfo;

import java.io.Serializable;
import java.util.List;

public class ResultVipMemberIntro extends ResultBase implements Serializable {
	private static final long serialVersionUID = 7508330055598296511L;
	/**
	 * Stays null until setData is called; getData does not create an empty payload.
	 */
	private VipMemberIntro data;

	public VipMemberIntro getData() {
		return data;
	}

	public void setData(VipMemberIntro data) {
		this.data = data;
	}

	public static class VipMemberIntro implements Serializable {
		private static final long serialVersionUID = 3749593597679097900L;
		/**
		 * Reuses the VipInfo type nested in ResultDailySync.SyncData, so a change to that type
		 * changes this payload's shape too.
		 */
		private VipInfo vip_buy;
		/**
		 * No list here is initialised, so each getter returns null until its setter runs; storys,
		 * privileges and new_vips all share VipItemInCommon.
		 */
		private List<VipItemInCommon> storys;
		private List<SeriesInfo> columns;
		private List<VipItemInCommon> privileges;
		private List<VipItemInCommon> new_vips;

		private List<VipBannerInfo> banner;

		public VipInfo getVip_buy() {
			return vip_buy;
		}

		public void setVip_buy(VipInfo vip_buy) {
			this.vip_buy = vip_buy;
		}

		public List<VipItemInCommon> getStorys() {
			return storys;
		}

		public void setStorys(List<VipItemInCommon> storys) {
			this.storys = storys;
		}

		public List<SeriesInfo> getColumns() {
			return columns;
		}

		public void setColumns(List<SeriesInfo> columns) {
			this.columns = columns;
		}

		public List<VipItemInCommon> getPrivileges() {
			return privileges;
		}

		public void setPrivileges(List<VipItemInCommon> privileges) {
			this.privileges = privileges;
		}

		public List<VipItemInCommon> getNew_vips() {
			return new_vips;
		}

		public void setNew_vips(List<VipItemInCommon> new_vips) {
			this.new_vips = new_vips;
		}

		public List<VipBannerInfo> getBanner() {
			return banner;
		}

		public void setBanner(List<VipBannerInfo> banner) {
			this.banner = banner;
		}

		/**
		 * Declares no serialVersionUID, so Java derives one from the class structure and any field
		 * change alters it, unlike the other nested types that pin theirs.
		 */
		public static class VipBannerInfo implements Serializable {
			private String img_url;
			private String link;

			public String getImg_url() {
				return img_url;
			}

			public void setImg_url(String img_url) {
				this.img_url = img_url;
			}

			public String getLink() {
				return link;
			}

			public void setLink(String link) {
				this.link = link;
			}
		}

		public static class VipItemInCommon implements Serializable {
			private static final long serialVersionUID = 4750424595298566538L;
			/**
			 * Primitive int, so it reads 0 when never set and cannot be told apart from an
			 * explicit zero.
			 */
			private int data;
			private String image;
			private String title;
			private String short_desc;
			private String link;

			public int getData() {
				return data;
			}

			public void setData(int data) {
				this.data = data;
			}

			public String getImage() {
				return image;
			}

			public void setImage(String image) {
				this.image = image;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getShort_desc() {
				return short_desc;
			}

			public void setShort_desc(String short_desc) {
				this.short_desc = short_desc;
			}

			public String getLink() {
				return link;
			}

			public void setLink(String link) {
				this.link = link;
			}

		}
	}
}
