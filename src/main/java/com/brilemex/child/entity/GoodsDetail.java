/*
 * Holds one goods record as a flat set of values, with a no-argument constructor and a getter and
 * setter per field, and does no checking or conversion. credit is the only int field and extdata
 * is an Object; every other field is a String, so any numeric use of count, sales, views or the
 * dateline values needs parsing by the caller. The class is Serializable, and GoodsDetailInf wraps
 * one instance under shop.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 商品类
 * 
 */
public class GoodsDetail implements Serializable{
	/**
	 * Fixed version id. Changing it stops older serialized GoodsDetail data from deserializing
	 * into this class.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String pic;
	private String des;
	private String count;
	private String sales;
	/**
	 * Reads as 0 when never set, unlike vipcredit, which is a String and stays null.
	 */
	private int credit;
	private String status;
	/**
	 * Typed as Object, so any value fits. Standard serialization throws NotSerializableException
	 * if the value held here is not itself Serializable.
	 */
	private Object extdata;
	private String id;
	private String extid;
	private String hot;
	private String maxbuy;
	private String vipcredit;
	private String sortid;
	private String views;
	private String buytimes;
	private String dateline;
	private String enddateline;
	
	/**
	 * Leaves every field at its default: null for the String and Object fields and 0 for credit.
	 */
	public GoodsDetail() {
	}
	
	
	
	 
	public String getId() {
		return id;
	}



	public void setId(String id) {
		this.id = id;
	}



	public String getName() {
		return name;
	}



	public void setName(String name) {
		this.name = name;
	}



	public String getSortid() {
		return sortid;
	}



	public void setSortid(String sortid) {
		this.sortid = sortid;
	}



	public String getExtid() {
		return extid;
	}



	public void setExtid(String extid) {
		this.extid = extid;
	}



	public String getDes() {
		return des;
	}



	public void setDes(String des) {
		this.des = des;
	}



	public int getCredit() {
		return credit;
	}



	public void setCredit(int credit) {
		this.credit = credit;
	}



	public String getVipcredit() {
		return vipcredit;
	}



	public void setVipcredit(String vipcredit) {
		this.vipcredit = vipcredit;
	}



	public String getCount() {
		return count;
	}



	public void setCount(String count) {
		this.count = count;
	}



	public String getViews() {
		return views;
	}



	public void setViews(String views) {
		this.views = views;
	}



	public String getMaxbuy() {
		return maxbuy;
	}



	public void setMaxbuy(String maxbuy) {
		this.maxbuy = maxbuy;
	}



	public String getBuytimes() {
		return buytimes;
	}



	public void setBuytimes(String buytimes) {
		this.buytimes = buytimes;
	}



	public String getDateline() {
		return dateline;
	}



	public void setDateline(String dateline) {
		this.dateline = dateline;
	}



	public String getEnddateline() {
		return enddateline;
	}



	public void setEnddateline(String enddateline) {
		this.enddateline = enddateline;
	}



	public String getStatus() {
		return status;
	}



	public void setStatus(String status) {
		this.status = status;
	}



	public String getHot() {
		return hot;
	}



	public void setHot(String hot) {
		this.hot = hot;
	}



	public String getPic() {
		return pic;
	}



	public void setPic(String pic) {
		this.pic = pic;
	}



	public String getSales() {
		return sales;
	}



	public void setSales(String sales) {
		this.sales = sales;
	}



	public Object getExtdata() {
		return extdata;
	}

	public void setExtdata(Object extdata) {
		this.extdata = extdata;
	}

	 

}
