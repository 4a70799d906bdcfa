/*
 * Carries a list of ResultSchoolInfo.SchoolInfo records as its data; the list is null until
 * setData is called and is shared by reference, not copied.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultKindergartenInfo extends ResultBase implements Serializable{

	private static final long serialVersionUID = 6518514826830047018L;
	private List<ResultSchoolInfo.SchoolInfo> data ;

	public List<ResultSchoolInfo.SchoolInfo> getData() {
		return data;
	}

	public void setData(List<ResultSchoolInfo.SchoolInfo> data) {
		this.data = data;
	}


}
