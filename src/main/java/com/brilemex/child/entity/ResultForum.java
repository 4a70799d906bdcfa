/*
 * Result holder for a list of Forum entries under inf, which starts as an empty ArrayList rather
 * than null.
 */
package com.brilemex.child.entity;

import java.util.ArrayList;
import java.util.List;

public class ResultForum extends ResultBase{
	
	  private List<Forum> inf = new ArrayList<Forum>();

	public List<Forum> getInf() {
		return inf;
	}

	public void setInf(List<Forum> inf) {
		this.inf = inf;
	}
}
