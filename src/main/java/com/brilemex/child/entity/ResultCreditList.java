/*
 * Result holder adding one CreditList under inf, which is explicitly null until setInf is called.
 */
package com.brilemex.child.entity;

/**
 * 积分明细
 *                        
 */
public class ResultCreditList extends ResultBase{
	private CreditList inf = null;

	public ResultCreditList() {
		
	}

	public CreditList getInf() {
		return inf;
	}

	public void setInf(CreditList inf) {
		this.inf = inf;
	}
	
}
