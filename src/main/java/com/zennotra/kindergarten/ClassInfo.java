/*
 * Adds no fields to TabCode; the fixed serialVersionUID keeps the serialized form of instances
 * stable.
 */
package com.zennotra.kindergarten;

/**
 * A class of the kindergarten, handed on under "key_class_list" to the screens that share to
 * classes, which read it as a TabCode: its code is the class id, its name the class name.
 */
public class ClassInfo extends TabCode {
	private static final long serialVersionUID = 1L;
}
