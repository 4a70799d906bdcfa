package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 资源列表
 *         
 * 
 */
public class ResultDrawVideoResourceList extends ResultBase implements Serializable{

}
