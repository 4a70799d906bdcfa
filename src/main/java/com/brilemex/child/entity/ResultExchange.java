/*
 * Result holder adding one ExchangeSuccess under inf, and it declares no Serializable of its own.
 */
package com.brilemex.child.entity;

public class ResultExchange extends ResultBase{
	private ExchangeSuccess inf;

	public ResultExchange() {
	}

	public ExchangeSuccess getInf() {
		return inf;
	}

	public void setInf(ExchangeSuccess inf) {
		this.inf = inf;
	}
	 
}
