/*
 * Wraps one Image payload whose only value is an int image_id, which reads 0 until set.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultImage extends ResultBase implements Serializable {

	private static final long serialVersionUID = -6684571541221429940L;

	private Image data;
	
	public Image getData() {
		return data;
	}
	
	public void setData(Image data) {
		this.data = data;
	}
	
	
	/**
	 * Serializable with its own fixed serial version, independent of the outer class's version.
	 */
	public static class Image implements Serializable{
		private static final long serialVersionUID = 8515048626861640876L;
		
		private int image_id; //图片id
		
		public int getImage_id() {
			return image_id;
		}

		public void setImage_id(int image_id) {
			this.image_id = image_id;
		}
		
	}
}
