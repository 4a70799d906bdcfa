/*
 * Wraps a single GoodsDetail under shop, and unlike GoodsDetail it does not implement
 * Serializable.
 */
package com.brilemex.child.entity;

/**
 * 商品详细类
 * 
 */
public class GoodsDetailInf {
	private GoodsDetail shop;

	public GoodsDetailInf() {
	}

	public GoodsDetail getShop() {
		return shop;
	}

	public void setShop(GoodsDetail shop) {
		this.shop = shop;
	}

	 
}
