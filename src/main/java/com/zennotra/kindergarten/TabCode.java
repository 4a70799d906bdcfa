/*
 * Holds an integer code with a display name and is Serializable, so it can go through Java
 * serialization as one object. The no-argument constructor leaves code 0 and name null until the
 * setters fill them.
 */
package com.zennotra.kindergarten;

import java.io.Serializable;

/**
 * A tab or choice with its code and name: a media show tab, or a class a teacher shares to
 * (code 0 stands for all classes).
 */
public class TabCode implements Serializable {
	private static final long serialVersionUID = 1L;

	private int code;
	private String name;

	public TabCode() {
	}

	public TabCode(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
