/*
 * Serializable holder for a two-dimensional string array.
 */
package com.brilemex.child.business;

import java.io.Serializable;

public class TwoBean implements Serializable{
	public String[][] doubleArray;
}
