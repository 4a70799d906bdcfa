/*
 * Result holder for a list of ResultAlbumSingle.Album plus page and is_continue ints. data starts
 * as an empty ArrayList, so getData is non-null until setData stores something else.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultAlbums extends ResultBase implements Serializable{

	private static final long serialVersionUID = 4181426226852438250L;

	private List<ResultAlbumSingle.Album> data = new ArrayList<ResultAlbumSingle.Album>();
	
    /**
     * Reads as 0 when never set, as does is_continue.
     */
    private int page;	
	
	private int is_continue;
	
	public List<ResultAlbumSingle.Album> getData() {
		return data;
	}

	public void setData(List<ResultAlbumSingle.Album> data) {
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
