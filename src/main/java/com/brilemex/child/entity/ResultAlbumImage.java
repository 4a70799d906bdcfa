/*
 * Carries one page of album images. data holds an AlbumImagesInfo that pairs the album's
 * ResultAlbumSingle.Album with a list of AlbumImage entries, while page and is_continue sit beside
 * it at the top level. Each AlbumImage keeps its own ids, description, add time, image string and
 * count, plus a single PraiseItem and a list of CommentItem objects reused from
 * ResultSchoolShareMsg. Every type here is a plain Serializable holder whose getters return the
 * stored references, so changes to a returned list show up in the holder.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultAlbumImage extends ResultBase implements Serializable{

	private static final long serialVersionUID = -3630365519243421356L;

	private AlbumImagesInfo data;
	
    /**
     * Both ints read as 0 when not set. Nothing in this class reads or checks them, so their
     * meaning rests entirely on whoever fills them.
     */
    private int page;	
	
	private int is_continue;
	
	public AlbumImagesInfo getData() {
		return data;
	}

	public void setData(AlbumImagesInfo data) {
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

	public static class AlbumImagesInfo implements Serializable{
		private static final long serialVersionUID = -5673535541825350710L;

		private ResultAlbumSingle.Album album_info;
		/**
		 * Starts as an empty list, so getImage_info returns a non-null list until setImage_info
		 * replaces it, possibly with null.
		 */
		private  List<AlbumImage> image_info = new ArrayList<AlbumImage>();
		public List<AlbumImage> getImage_info() {
			return image_info;
		}
		public void setImage_info(List<AlbumImage> image_info) {
			this.image_info = image_info;
		}
		public ResultAlbumSingle.Album getAlbum_info() {
			return album_info;
		}
		public void setAlbum_info(ResultAlbumSingle.Album album_info) {
			this.album_info = album_info;
		}

	}

	public static class  AlbumImage implements Serializable{
		private static final long serialVersionUID = -8150386661795028331L;

		/**
		 * thumb_urls and images are each a single String, and no code here splits them into
		 * separate entries.
		 */
		private String thumb_urls;
		
		public String getThumb_urls() {
			return thumb_urls;
		}

		public void setThumb_urls(String thumb_urls) {
			this.thumb_urls = thumb_urls;
		}

		private int img_id;
		
		private int album_id;
		
		private String img_desc;
		
		private int user_id;
		
		private int class_id;
		
		private long add_time;
		
		private 	String images;
		
		private int image_count;

		/**
		 * Held as one PraiseItem object, while comment_list below is a List that stays null until
		 * set.
		 */
		private ResultSchoolShareMsg.PraiseItem like_list;
		
		private List<ResultSchoolShareMsg.CommentItem> comment_list;


		public int getImg_id() {
			return img_id;
		}

		public void setImg_id(int img_id) {
			this.img_id = img_id;
		}

		public int getAlbum_id() {
			return album_id;
		}

		public void setAlbum_id(int album_id) {
			this.album_id = album_id;
		}

		public String getImg_desc() {
			return img_desc;
		}

		public void setImg_desc(String img_desc) {
			this.img_desc = img_desc;
		}

		public int getUser_id() {
			return user_id;
		}

		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}

		public int getClass_id() {
			return class_id;
		}

		public void setClass_id(int class_id) {
			this.class_id = class_id;
		}

		public long getAdd_time() {
			return add_time;
		}

		public void setAdd_time(long add_time) {
			this.add_time = add_time;
		}

		public String getImages() {
			return images;
		}

		public void setImages(String images) {
			this.images = images;
		}

		public int getImage_count() {
			return image_count;
		}

		public void setImage_count(int image_count) {
			this.image_count = image_count;
		}

		public ResultSchoolShareMsg.PraiseItem getLike_list() {
			return like_list;
		}

		public void setLike_list(ResultSchoolShareMsg.PraiseItem like_list) {
			this.like_list = like_list;
		}

		public List<ResultSchoolShareMsg.CommentItem> getComment_list() {
			return comment_list;
		}

		public void setComment_list(List<ResultSchoolShareMsg.CommentItem> comment_list) {
			this.comment_list = comment_list;
		}
	}
	
}
