/*
 * Holds one image folder's name, id, item list and item count.
 */
package com.brilemex.child.photo.util;

import java.util.List;

public class ImageBucket{
	public int count;
	public String bucketName;
	public List<ImageItem> imageList;
	public String bucketId;

	public ImageBucket()
	{
		count = 0;
	}

}
