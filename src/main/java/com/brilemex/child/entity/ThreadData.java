/*
 * Mutable bean holding one thread record as a flat set of fields with paired getters and setters
 * and no logic of its own. Every field except hid, userinfo, user and attachments is a String, so
 * values are kept exactly as set and any parsing or comparison is left to callers. Two separate
 * Userinfo references and an attachment list hang off the record. The list is the only field given
 * a starting value, and the getters hand back the stored references rather than copies.
 */
package com.brilemex.child.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: ThreadData
 * @Description: 帖子基本信息
 */
public class ThreadData {
	/**
	 * String fields start as null, so a getter returning null means nothing was set, while an
	 * empty string is whatever the caller stored.
	 */
	private String tid;
	private String icon;
	private String stamp;
	private String lastpost;
	private String author;
	private String comments;
	private String heats;
	private String special;
	/**
	 * Unlike its String neighbours, hid is a primitive int: it starts at 0 rather than null, so an
	 * unset value and an explicit zero look the same.
	 */
	private int hid;
	private String digest;
	private String replies;
	private String views;
	private String typeid;
	private String subject;
	private String highlight;
	/**
	 * This String is unrelated to the attachments list below; setting one never updates the other.
	 */
	private String attachment;
	private String bgcolor;
	private String closed;
	private String lastposter;
	private String authorid; 
	private String moderated;
	private String message;
	private String displayorder;
	private String posttableid;
	/**
	 * recommendAdd, recommendSub and recommends are stored independently; nothing here keeps
	 * recommends in step with the other two.
	 */
	private String recommendAdd;
	private String recommendSub;
	private String price;
	private String fid;
	private String sharetimes;
	private String favtimes;
	private String hidden;
	private String readperm;
	private String recommends;
	private String ipaddress;
	private String rate;
	private String stickreply;
	private String isgroup;
	private String status;
	private String sortid;
	private String dateline;

	private String pid;
	private String replycredit;
	private String ispraise;
	private String maxposition;
	private String pushedaid;
	/**
	 * praise, sumpraise and ispraise are three unrelated Strings; no total or flag is derived from
	 * the others.
	 */
	private String praise;
	private String sumpraise;
	private String childStatus;
	private String vr;

	/**
	 * userinfo and user are two separate references of the same type; setting one leaves the other
	 * null, so callers must read whichever one was filled.
	 */
	private Userinfo userinfo;
	private Userinfo user;
	/**
	 * Starts as an empty ArrayList so getAttachments on a fresh instance never returns null;
	 * setAttachments can still replace it with null.
	 */
	private List<Attachment> attachments = new ArrayList<Attachment>();
	/**
	 * The ad fields are plain Strings with no link between them; an isad value does not clear or
	 * require adtitle, adurl and the rest.
	 */
	private String isad;
	private String adtitle;
	private String adtype;
	private String adimage;
	private String adurl;
	private String adcontent;
	private String cover;
	private String relatebytag;

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getChildStatus() {
		return childStatus;
	}

	public void setChildStatus(String childStatus) {
		this.childStatus = childStatus;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}



	public String getRelatebytag() {
		return relatebytag;
	}

	public void setRelatebytag(String relatebytag) {
		this.relatebytag = relatebytag;
	}

	public String getReadperm() {
		return readperm;
	}

	public void setReadperm(String readperm) {
		this.readperm = readperm;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	/**
	 * Returns the dateline text unchanged; no date parsing or formatting happens in this class.
	 */
	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getHighlight() {
		return highlight;
	}

	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}

	public String getBgcolor() {
		return bgcolor;
	}

	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getModerated() {
		return moderated;
	}

	public void setModerated(String moderated) {
		this.moderated = moderated;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getClosed() {
		return closed;
	}

	public void setClosed(String closed) {
		this.closed = closed;
	}

	public String getDisplayorder() {
		return displayorder;
	}

	public void setDisplayorder(String displayorder) {
		this.displayorder = displayorder;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getSharetimes() {
		return sharetimes;
	}

	public void setSharetimes(String sharetimes) {
		this.sharetimes = sharetimes;
	}

	public String getFavtimes() {
		return favtimes;
	}

	public void setFavtimes(String favtimes) {
		this.favtimes = favtimes;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getStamp() {
		return stamp;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}

	public String getRecommendSub() {
		return recommendSub;
	}

	public void setRecommendSub(String recommendSub) {
		this.recommendSub = recommendSub;
	}

	public String getRecommendAdd() {
		return recommendAdd;
	}

	public void setRecommendAdd(String recommendAdd) {
		this.recommendAdd = recommendAdd;
	}

	public String getIsgroup() {
		return isgroup;
	}

	public void setIsgroup(String isgroup) {
		this.isgroup = isgroup;
	}

	public String getRecommends() {
		return recommends;
	}

	public void setRecommends(String recommends) {
		this.recommends = recommends;
	}

	public String getLastposter() {
		return lastposter;
	}

	public void setLastposter(String lastposter) {
		this.lastposter = lastposter;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPosttableid() {
		return posttableid;
	}

	public void setPosttableid(String posttableid) {
		this.posttableid = posttableid;
	}

	public String getLastpost() {
		return lastpost;
	}

	public void setLastpost(String lastpost) {
		this.lastpost = lastpost;
	}

	public String getHeats() {
		return heats;
	}

	public void setHeats(String heats) {
		this.heats = heats;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getPushedaid() {
		return pushedaid;
	}

	public void setPushedaid(String pushedaid) {
		this.pushedaid = pushedaid;
	}

	public String getMaxposition() {
		return maxposition;
	}

	public void setMaxposition(String maxposition) {
		this.maxposition = maxposition;
	}

	public String getStickreply() {
		return stickreply;
	}

	public void setStickreply(String stickreply) {
		this.stickreply = stickreply;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getHidden() {
		return hidden;
	}

	public void setHidden(String hidden) {
		this.hidden = hidden;
	}

	/**
	 * Returns replies as the stored String, so arithmetic needs the caller to parse it and handle
	 * null.
	 */
	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getSortid() {
		return sortid;
	}

	public void setSortid(String sortid) {
		this.sortid = sortid;
	}

	public String getReplycredit() {
		return replycredit;
	}

	public void setReplycredit(String replycredit) {
		this.replycredit = replycredit;
	}

	public String getSpecial() {
		return special;
	}

	public void setSpecial(String special) {
		this.special = special;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * Returns 0 for a record whose hid was never set.
	 */
	public int getHid() {
		return hid;
	}

	public void setHid(int hid) {
		this.hid = hid;
	}

	/**
	 * Returns the shared Userinfo reference, not a copy, so changes made through it show up in
	 * this record.
	 */
	public Userinfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(Userinfo userinfo) {
		this.userinfo = userinfo;
	}

	public String getIpaddress() {
		return ipaddress;
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}

	public String getSumpraise() {
		return sumpraise;
	}

	public void setSumpraise(String sumpraise) {
		this.sumpraise = sumpraise;
	}

	public String getVr() {
		return vr;
	}

	public void setVr(String vr) {
		this.vr = vr;
	}

	/**
	 * Returns the stored list itself, so adding or removing items through the result changes this
	 * record's attachments.
	 */
	public List<Attachment> getAttachments() {
		return attachments;
	}

	/**
	 * Keeps the caller's list reference as is; passing null drops the empty default and makes
	 * later getAttachments calls return null.
	 */
	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public String getIspraise() {
		return ispraise;
	}

	public void setIspraise(String ispraise) {
		this.ispraise = ispraise;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Independent of getUserinfo; a non-null userinfo does not make this return anything but its
	 * own field.
	 */
	public Userinfo getUser() {
		return user;
	}

	public void setUser(Userinfo user) {
		this.user = user;
	}

	/**
	 * Returns the raw isad text; any flag test, such as comparing it to a particular value,
	 * belongs to the caller.
	 */
	public String getIsad() {
		return isad;
	}

	public void setIsad(String isad) {
		this.isad = isad;
	}

	public String getAdtitle() {
		return adtitle;
	}

	public void setAdtitle(String adtitle) {
		this.adtitle = adtitle;
	}

	public String getAdtype() {
		return adtype;
	}

	public void setAdtype(String adtype) {
		this.adtype = adtype;
	}

	public String getAdimage() {
		return adimage;
	}

	public void setAdimage(String adimage) {
		this.adimage = adimage;
	}

	public String getAdurl() {
		return adurl;
	}

	/**
	 * Stores the URL text without checking its form.
	 */
	public void setAdurl(String adurl) {
		this.adurl = adurl;
	}

	public String getAdcontent() {
		return adcontent;
	}

	public void setAdcontent(String adcontent) {
		this.adcontent = adcontent;
	}

}
