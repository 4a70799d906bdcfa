/*
 * Result holder whose data is a DrawVideoShitPeopleCountData, carrying a people count and a
 * dubbing_id. Both are ints that read as 0 by default.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultDrawVideoCompleteData extends ResultBase implements Serializable {
	
	/**
	 * Declared non-static, so each instance needs an enclosing ResultDrawVideoCompleteData, and
	 * serializing it also serializes that outer object.
	 */
	public class DrawVideoShitPeopleCountData implements Serializable {
		private int people;
		private int dubbing_id;
		
		public int getPeople() {
			return people;
		}
		public void setPeople(int people) {
			this.people = people;
		}
		public int getDubbing_id() {
			return dubbing_id;
		}
		public void setDubbing_id(int dubbing_id) {
			this.dubbing_id = dubbing_id;
		}
		
	}

	private DrawVideoShitPeopleCountData data ;

	public DrawVideoShitPeopleCountData getData() {
		return data;
	}

	public void setData(DrawVideoShitPeopleCountData data) {
		this.data = data;
	}
}
