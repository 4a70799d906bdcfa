/*
 * Result holder for a list of ResultDrawBooksIndex.DrawBooksData.DrawBooks entries plus page and
 * is_continue ints. Unlike ResultAlbums, data has no initial list, so getData returns null until
 * setData is called.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultDrawBooks extends ResultBase implements Serializable{

	private static final long serialVersionUID = 1753922043653128262L;

	private List<ResultDrawBooksIndex.DrawBooksData.DrawBooks> data;
	
	private int page;
	
	private int is_continue;

	public List<ResultDrawBooksIndex.DrawBooksData.DrawBooks> getData() {
		return data;
	}

	public void setData(List<ResultDrawBooksIndex.DrawBooksData.DrawBooks> data) {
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
	
}
