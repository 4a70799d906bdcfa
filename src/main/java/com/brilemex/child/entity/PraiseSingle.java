/*
 * Result holder that adds one ResultSchoolShareMsg.PraiseItem in data to what ResultBase carries.
 * data stays null until setData is called.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 成功点赞类
 */
public class PraiseSingle extends ResultBase implements Serializable{
	private static final long serialVersionUID = -4063477291158743697L;

	private ResultSchoolShareMsg.PraiseItem data;

	public ResultSchoolShareMsg.PraiseItem getData() {
		return data;
	}

	public void setData(ResultSchoolShareMsg.PraiseItem data) {
		this.data = data;
	}
}
