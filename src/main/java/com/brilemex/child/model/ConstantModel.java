package com.brilemex.child.model;

/**
 * Fixed choice lists of the pickers.
 */
public class ConstantModel {

	/**
	 * The grades a child can be in, from the nursery class to primary school.
	 */
	public static final String[] CHILD_GRADE = { "托班", "小班", "中班", "大班", "学前班", "一年级", "二年级",
			"三年级", "四年级", "五年级", "六年级" };
}
