/*
 * Describes one daily introduction. data holds a DailyIntroduce made of two parts: a
 * DailyIntroduceType, with a type name, an icon image and an int media_show_type, and a list of
 * ResultSchoolMediaInfo.Data media entries. All three levels are Serializable holders without
 * logic.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultDailyIntroduce extends ResultBase implements Serializable{

	private static final long serialVersionUID = -1852545835383211122L;

	private DailyIntroduce data;

	public DailyIntroduce getData() {
		return data;
	}

	public void setData(DailyIntroduce data) {
		this.data = data;
	}
	
	public static class DailyIntroduce implements Serializable {
		private static final long serialVersionUID = 8028187994811625482L;

		private DailyIntroduceType type;
		
		/**
		 * Not initialised, so getMedias returns null until setMedias runs. Callers should not
		 * assume an empty list.
		 */
		private List<ResultSchoolMediaInfo.Data> medias;

		public DailyIntroduceType getType() {
			return type;
		}

		public void setType(DailyIntroduceType type) {
			this.type = type;
		}

		public List<ResultSchoolMediaInfo.Data> getMedias() {
			return medias;
		}

		public void setMedias(List<ResultSchoolMediaInfo.Data> medias) {
			this.medias = medias;
		}

		public static class DailyIntroduceType implements Serializable {
			private static final long serialVersionUID = 7051811883584635429L;

			private String type_name;
			
			private String icon_img;
			
			/**
			 * Reads as 0 when unset, and no code here maps its values to anything.
			 */
			private int media_show_type;

			public String getIcon_img() {
				return icon_img;
			}

			public void setIcon_img(String icon_img) {
				this.icon_img = icon_img;
			}

			public String getType_name() {
				return type_name;
			}

			public void setType_name(String type_name) {
				this.type_name = type_name;
			}

			public int getMedia_show_type() {
				return media_show_type;
			}

			public void setMedia_show_type(int media_show_type) {
				this.media_show_type = media_show_type;
			}
		}
		
	}
}
