/*
 * Mutable bean for one forum node: its settings are held as text, a join flag as an int, and child
 * Forum objects in a list, so instances form a tree. Every accessor reads or writes one field
 * directly, with no validation, conversion or copying. Unlike Attachment and Goods in this
 * package, it does not implement Serializable. It defines no equals or hashCode, so two instances
 * are equal only when they are the same object.
 */
package com.brilemex.child.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers that walk forums recursively depend on the data being acyclic; nothing here stops a
 * Forum from being placed in its own list or in a descendant's.
 */
public class Forum {

    /**
     * Every String field starts as null and stays null until its setter runs; none of them has a
     * default.
     */
    private String fid;

    private String description;

    private String password;

    private String icon;

    private String redirect;

    private String attachextensions;

    private String creditspolicy;

    private String formulaperm;

    private String moderators;

    private String rules;

    private String threadtypes;

    private String threadsorts;

    private String viewperm;

    private String postperm;

    private String replyperm;

    private String getattachperm;

    private String postattachperm;

    private String postimageperm;

    private String spviewperm;

    private String seotitle;

    private String keywords;

    private String seodescription;

    private String supePushsetting;

    private String modrecommend;

    private String threadplugin;

    private String replybg;

    private String extra;

    private String jointype;

    private String gviewperm;

    /**
     * membernum and groupnum are text like the rest, so any arithmetic on them needs parsing by
     * callers, who must also handle null or non-numeric values.
     */
    private String membernum;

    private String dateline;

    private String lastupdate;

    private String activity;

    private String founderuid;

    private String foundername;

    private String banner;

    private String groupnum;

    private String commentitem;

    private String relatedgroup;

    private String picstyle;

    private String widthauto;

    private String noantitheft;

    private String noforumhidewater;

    private String noforumrecommend;

    private String livetid;

    private String price;

    private String type;

    private String status;

    /**
     * name is only data: nothing here keys lookups on it or on fid, so duplicates across the tree
     * are allowed.
     */
    private String name;

    private String fup;

    private String displayorder;

    private String inheritedmod;

    /**
     * A primitive int, so an instance that never had it set reads 0, and a caller cannot tell an
     * unset value from an explicit 0 the way a null String would show it.
     */
    private int hasjoin;

    /**
     * Starts as an empty ArrayList so that getForums returns a usable list on a fresh instance;
     * for example, new Forum().getForums().size() is 0.
     */
    private List<Forum> forums = new ArrayList<Forum>();

    /**
     * Getters return the field itself and setters store the argument as given; for String fields
     * this is harmless because strings are immutable.
     */
    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public String getAttachextensions() {
        return attachextensions;
    }

    public void setAttachextensions(String attachextensions) {
        this.attachextensions = attachextensions;
    }

    public String getCreditspolicy() {
        return creditspolicy;
    }

    public void setCreditspolicy(String creditspolicy) {
        this.creditspolicy = creditspolicy;
    }

    public String getFormulaperm() {
        return formulaperm;
    }

    public void setFormulaperm(String formulaperm) {
        this.formulaperm = formulaperm;
    }

    public String getModerators() {
        return moderators;
    }

    public void setModerators(String moderators) {
        this.moderators = moderators;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public String getThreadtypes() {
        return threadtypes;
    }

    public void setThreadtypes(String threadtypes) {
        this.threadtypes = threadtypes;
    }

    public String getThreadsorts() {
        return threadsorts;
    }

    public void setThreadsorts(String threadsorts) {
        this.threadsorts = threadsorts;
    }

    public String getViewperm() {
        return viewperm;
    }

    public void setViewperm(String viewperm) {
        this.viewperm = viewperm;
    }

    public String getPostperm() {
        return postperm;
    }

    public void setPostperm(String postperm) {
        this.postperm = postperm;
    }

    public String getReplyperm() {
        return replyperm;
    }

    public void setReplyperm(String replyperm) {
        this.replyperm = replyperm;
    }

    public String getGetattachperm() {
        return getattachperm;
    }

    public void setGetattachperm(String getattachperm) {
        this.getattachperm = getattachperm;
    }

    public String getPostattachperm() {
        return postattachperm;
    }

    public void setPostattachperm(String postattachperm) {
        this.postattachperm = postattachperm;
    }

    public String getPostimageperm() {
        return postimageperm;
    }

    public void setPostimageperm(String postimageperm) {
        this.postimageperm = postimageperm;
    }

    public String getSpviewperm() {
        return spviewperm;
    }

    public void setSpviewperm(String spviewperm) {
        this.spviewperm = spviewperm;
    }

    public String getSeotitle() {
        return seotitle;
    }

    public void setSeotitle(String seotitle) {
        this.seotitle = seotitle;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getSeodescription() {
        return seodescription;
    }

    public void setSeodescription(String seodescription) {
        this.seodescription = seodescription;
    }

    public String getSupePushsetting() {
        return supePushsetting;
    }

    public void setSupePushsetting(String supePushsetting) {
        this.supePushsetting = supePushsetting;
    }

    public String getModrecommend() {
        return modrecommend;
    }

    public void setModrecommend(String modrecommend) {
        this.modrecommend = modrecommend;
    }

    public String getThreadplugin() {
        return threadplugin;
    }

    public void setThreadplugin(String threadplugin) {
        this.threadplugin = threadplugin;
    }

    public String getReplybg() {
        return replybg;
    }

    public void setReplybg(String replybg) {
        this.replybg = replybg;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getJointype() {
        return jointype;
    }

    public void setJointype(String jointype) {
        this.jointype = jointype;
    }

    public String getGviewperm() {
        return gviewperm;
    }

    public void setGviewperm(String gviewperm) {
        this.gviewperm = gviewperm;
    }

    public String getMembernum() {
        return membernum;
    }

    public void setMembernum(String membernum) {
        this.membernum = membernum;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getFounderuid() {
        return founderuid;
    }

    public void setFounderuid(String founderuid) {
        this.founderuid = founderuid;
    }

    public String getFoundername() {
        return foundername;
    }

    public void setFoundername(String foundername) {
        this.foundername = foundername;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getGroupnum() {
        return groupnum;
    }

    public void setGroupnum(String groupnum) {
        this.groupnum = groupnum;
    }

    public String getCommentitem() {
        return commentitem;
    }

    public void setCommentitem(String commentitem) {
        this.commentitem = commentitem;
    }

    public String getRelatedgroup() {
        return relatedgroup;
    }

    public void setRelatedgroup(String relatedgroup) {
        this.relatedgroup = relatedgroup;
    }

    public String getPicstyle() {
        return picstyle;
    }

    public void setPicstyle(String picstyle) {
        this.picstyle = picstyle;
    }

    public String getWidthauto() {
        return widthauto;
    }

    public void setWidthauto(String widthauto) {
        this.widthauto = widthauto;
    }

    public String getNoantitheft() {
        return noantitheft;
    }

    public void setNoantitheft(String noantitheft) {
        this.noantitheft = noantitheft;
    }

    public String getNoforumhidewater() {
        return noforumhidewater;
    }

    public void setNoforumhidewater(String noforumhidewater) {
        this.noforumhidewater = noforumhidewater;
    }

    public String getNoforumrecommend() {
        return noforumrecommend;
    }

    public void setNoforumrecommend(String noforumrecommend) {
        this.noforumrecommend = noforumrecommend;
    }

    public String getLivetid() {
        return livetid;
    }

    public void setLivetid(String livetid) {
        this.livetid = livetid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFup() {
        return fup;
    }

    public void setFup(String fup) {
        this.fup = fup;
    }

    /**
     * displayorder is a String as well, so comparing two values as text puts "10" before "9";
     * numeric ordering needs a parse first.
     */
    public String getDisplayorder() {
        return displayorder;
    }

    public void setDisplayorder(String displayorder) {
        this.displayorder = displayorder;
    }

    public String getInheritedmod() {
        return inheritedmod;
    }

    public void setInheritedmod(String inheritedmod) {
        this.inheritedmod = inheritedmod;
    }

    /**
     * Returns whatever was last set, or 0 by default; the class gives no meaning to other values.
     */
    public int getHasjoin() {
        return hasjoin;
    }

    public void setHasjoin(int hasjoin) {
        this.hasjoin = hasjoin;
    }

    /**
     * Returns the live list, not a copy: adding to or clearing the result changes this forum's
     * children directly.
     */
    public List<Forum> getForums() {
        return forums;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up here. null
     * is accepted, and getForums then returns null, unlike on a fresh instance.
     */
    public void setForums(List<Forum> forums) {
        this.forums = forums;
    }

}
