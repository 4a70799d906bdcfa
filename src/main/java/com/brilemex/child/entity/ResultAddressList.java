/*
 * Result holder adding one AddressList under inf, which is explicitly null until setInf stores
 * one.
 */
package com.brilemex.child.entity;

/**
 * 收货地址
 *          
 */
public class ResultAddressList extends ResultBase{
	private AddressList inf = null;

	public ResultAddressList() {
		
	}

	public AddressList getInf() {
		return inf;
	}

	public void setInf(AddressList inf) {
		this.inf = inf;
	}
	
}
