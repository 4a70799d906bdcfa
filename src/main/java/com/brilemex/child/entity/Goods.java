/*
 * Serializable bean for one goods entry. Every field is a String except extdata, which is an
 * untyped Object. Each accessor reads or writes its field directly, with no validation or
 * conversion.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class Goods implements Serializable {

    /**
     * Pinned so that serialized instances stay readable after compatible field edits; changing it
     * makes previously written streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1157526085570710605L;

    private String id;

    private String name;

    private String sortid;

    private String extid;

    private String des;

    private String credit;

    private String vipcredit;

    /**
     * count, maxbuy and buytimes are held as text, so any arithmetic on them needs parsing by the
     * caller, who must also handle null or non-numeric values.
     */
    private String count;

    private String views;

    private String maxbuy;

    private String buytimes;

    private String dateline;

    private String enddateline;

    private String status;

    private String hot;

    private String pic;

    private String sales;

    /**
     * Serialization walks into this object, so whatever is stored must itself be Serializable, or
     * writing a Goods throws NotSerializableException. Code reading it back must cast to the type
     * that was stored.
     */
    private Object extdata;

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

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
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

    /**
     * Returns the stored object itself, so any mutation made through it shows up in this Goods.
     */
    public Object getExtdata() {
        return extdata;
    }

    /**
     * Accepts any value, including null; the type is only checked when the object is used or
     * serialized.
     */
    public void setExtdata(Object extdata) {
        this.extdata = extdata;
    }

}
