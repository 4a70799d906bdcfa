/*
 * Holds one user's profile as a mutable JavaBean: a flat set of private fields, almost all
 * Strings, each read and written through its own public getter and setter pair. The one numeric
 * field is the Integer posts, and the one collection is child, a list of Child entries that starts
 * out empty. No method does more than read or assign its field, so there is no validation,
 * conversion, defaulting or cross-field check anywhere; whatever a caller puts in comes back
 * unchanged. Instances share no state and need no call order, since any setter may run at any
 * time.
 */
package com.brilemex.child.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * No constructor is declared, so Java supplies a public no-argument one; after it runs every field
 * is null except child, which holds an empty ArrayList. equals and hashCode are not overridden, so
 * two instances compare equal only when they are the same object, even if every field matches.
 */
public class Userinfo {
	
	/**
	 * Fields apart from child are declared in alphabetical order, which is why related values such
	 * as the birth and residence parts, or each Code and Name pair, sit apart; the accessor pairs
	 * below follow yet another order, so find members by name rather than by position.
	 */
	private String address;
	private String affectivestatus; //情感状态
	private String albums;
	private String alipay;
	private String attachsize;
	private String avatar;
	private String bio;
	/**
	 * Birthplace is split across birthprovince, birthcity, birthdist and birthcommunity, each set
	 * on its own, so nothing keeps them consistent with one another.
	 */
	private String birthcity;
	private String birthcommunity;
	private String birthday;
	private String birthdist;
	private String birthmonth;
	private String birthprovince;
	private String birthyear;
	private String blacklist;
	private String blogs;
	private String bloodtype; //血型
	private String company;
	private String constellation; //星座
	/**
	 * Stored as text, like nearly every field here, so the class does no arithmetic and no format
	 * check; a caller that compares such values as Strings gets text order, where "10" sorts
	 * before "9", and must parse them to compare numerically.
	 */
	private String credits;
	private String digestposts;
	private String doings;
	private String education; //学历
	private String email;
	/**
	 * Eight numbered String slots, extcredits1 to extcredits8, each with its own accessor pair
	 * rather than an array; adding a ninth means a new field plus a getter and setter, and there
	 * is no index-based access.
	 */
	private String extcredits1;
	private String extcredits2;
	private String extcredits3;
	private String extcredits4;
	private String extcredits5;
	private String extcredits6;
	private String extcredits7;
	private String extcredits8;
	private String feeds;
	/**
	 * The fieldN slots run from 10 to 14 and then 9 because the declarations are sorted as text,
	 * where "field9" comes after "field14"; only numbers 9 through 14 exist in this class.
	 */
	private String field10;
	private String field11;
	private String field12;
	private String field13;
	private String field14;
	private String field9;
	private String follower;
	private String following;
	private String friends;
	private String gender;
	private String graduateschool;
	private String height;
	private String icq;
	private String idcard;
	private String idcardtype;
	private String interest;
	/**
	 * Held as a String rather than a boolean, so any text, including null and the empty string, is
	 * accepted, and callers must compare it against whatever values they agreed on.
	 */
	private String isfollowing;
	private String lookingfor;
	private String major; //专业
	private String mobile;
	private String msn;
	private String nationality;
	private String newfollower;
	private String nickname;
	private String occupation;
	private String oltime;
	/**
	 * Interest, Character and Subject each come as a Code field and a Name field; the class keeps
	 * them independent, so setting a Code never updates its Name and the two can disagree unless
	 * the caller sets both. Achievement has only a Name field.
	 */
	private String parentsChildAchievementName;
	private String parentsChildCharacterCode;
	private String parentsChildCharacterName;
	private String parentsChildInterestCode;
	private String parentsChildInterestName;
	/**
	 * The child's school is described by five separate fields (city, class, id, name, province)
	 * with no link among them; changing the id leaves the other four as they were.
	 */
	private String parentsChildSchoolCity;
	private String parentsChildSchoolClass;
	private String parentsChildSchoolId;
	private String parentsChildSchoolName;
	private String parentsChildSchoolProvince;
	private String parentsChildSubjectCode;
	private String parentsChildSubjectName;
	private String parentsHometownCity;
	private String parentsHometownProvince;
	/**
	 * The parent's interest has a Code, a Name and a Selfdefine field, all stored independently
	 * with no rule about which of them must be filled.
	 */
	private String parentsInterestCode;
	private String parentsInterestName;
	private String parentsInterestSelfdefine;
	private String parentsJob;
	private String position;
	/**
	 * The only scalar field not typed as String; it starts as null, so unboxing getPosts() into an
	 * int before a value is set throws NullPointerException.
	 */
	private Integer posts;
	private String pregnancyperiod;
	private String pregnancystatus;
	private String qq;
	private String regdate;
	/**
	 * Residence is split across resideprovince, residecity, residedist, residecommunity and
	 * residesuite, each written by its own setter with no cross-check.
	 */
	private String residecity;
	private String residecommunity;
	private String residedist;
	private String resideprovince;
	private String residesuite;
	private String revenue;
	private String roleid;
	private String roletype;
	private String sharings;
	private String showfind;
	private String showreply;
	private String showtheme;
	private String site;
	private String taobao;
	private String telephone;
	private String threads;
	private String todayattachs;
	private String todayattachsize;
	/**
	 * uid plays no part in equality, since equals is not overridden; two instances with the same
	 * uid stay distinct entries in collections such as HashSet.
	 */
	private String uid;
	private String username;
	private String views;
	private String weight;
	private String yahoo;
	private String zipcode;
	private String zodiac; //生肖
	/**
	 * Initialised at declaration so a freshly built instance hands out an empty list instead of
	 * null; only setChild can replace it.
	 */
	private List<Child> child = new ArrayList<Child>();
	
	/**
	 * Each accessor pair below just returns or assigns its field; setters accept null and empty
	 * values as given, and a later set simply overwrites the earlier value.
	 */
	public String getFeeds() {
		return feeds;
	}

	public void setFeeds(String feeds) {
		this.feeds = feeds;
	}

	public String getResideprovince() {
		return resideprovince;
	}

	public void setResideprovince(String resideprovince) {
		this.resideprovince = resideprovince;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getShowfind() {
		return showfind;
	}

	public void setShowfind(String showfind) {
		this.showfind = showfind;
	}

	public String getSharings() {
		return sharings;
	}

	public void setSharings(String sharings) {
		this.sharings = sharings;
	}

	public String getParentsChildSchoolCity() {
		return parentsChildSchoolCity;
	}

	public void setParentsChildSchoolCity(String parentsChildSchoolCity) {
		this.parentsChildSchoolCity = parentsChildSchoolCity;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getThreads() {
		return threads;
	}

	public void setThreads(String threads) {
		this.threads = threads;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getTodayattachsize() {
		return todayattachsize;
	}

	public void setTodayattachsize(String todayattachsize) {
		this.todayattachsize = todayattachsize;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getResidecommunity() {
		return residecommunity;
	}

	public void setResidecommunity(String residecommunity) {
		this.residecommunity = residecommunity;
	}

	/**
	 * Paired by name with parentsChildInterestName, yet this setter touches only the code field;
	 * callers changing one should set the other too.
	 */
	public String getParentsChildInterestCode() {
		return parentsChildInterestCode;
	}

	public void setParentsChildInterestCode(String parentsChildInterestCode) {
		this.parentsChildInterestCode = parentsChildInterestCode;
	}

	public String getIdcardtype() {
		return idcardtype;
	}

	public void setIdcardtype(String idcardtype) {
		this.idcardtype = idcardtype;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNewfollower() {
		return newfollower;
	}

	public void setNewfollower(String newfollower) {
		this.newfollower = newfollower;
	}

	public String getParentsChildCharacterCode() {
		return parentsChildCharacterCode;
	}

	public void setParentsChildCharacterCode(String parentsChildCharacterCode) {
		this.parentsChildCharacterCode = parentsChildCharacterCode;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getAlbums() {
		return albums;
	}

	public void setAlbums(String albums) {
		this.albums = albums;
	}

	/**
	 * The extcredits accessors appear here in the order 4, 3, 2, 1, 8, 7, 6, 5, unrelated to the
	 * field order; each reads or writes only its own numbered field.
	 */
	public String getExtcredits4() {
		return extcredits4;
	}

	public void setExtcredits4(String extcredits4) {
		this.extcredits4 = extcredits4;
	}

	public String getExtcredits3() {
		return extcredits3;
	}

	public void setExtcredits3(String extcredits3) {
		this.extcredits3 = extcredits3;
	}

	public String getExtcredits2() {
		return extcredits2;
	}

	public void setExtcredits2(String extcredits2) {
		this.extcredits2 = extcredits2;
	}

	public String getExtcredits1() {
		return extcredits1;
	}

	public void setExtcredits1(String extcredits1) {
		this.extcredits1 = extcredits1;
	}

	public String getParentsHometownCity() {
		return parentsHometownCity;
	}

	public void setParentsHometownCity(String parentsHometownCity) {
		this.parentsHometownCity = parentsHometownCity;
	}

	public String getExtcredits8() {
		return extcredits8;
	}

	public void setExtcredits8(String extcredits8) {
		this.extcredits8 = extcredits8;
	}

	public String getExtcredits7() {
		return extcredits7;
	}

	public void setExtcredits7(String extcredits7) {
		this.extcredits7 = extcredits7;
	}

	/**
	 * Returns exactly the text stored by setIsfollowing, or null if it was never set; there is no
	 * conversion to a boolean.
	 */
	public String getIsfollowing() {
		return isfollowing;
	}

	public void setIsfollowing(String isfollowing) {
		this.isfollowing = isfollowing;
	}

	public String getExtcredits6() {
		return extcredits6;
	}

	public void setExtcredits6(String extcredits6) {
		this.extcredits6 = extcredits6;
	}

	public String getExtcredits5() {
		return extcredits5;
	}

	public void setExtcredits5(String extcredits5) {
		this.extcredits5 = extcredits5;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getResidecity() {
		return residecity;
	}

	public void setResidecity(String residecity) {
		this.residecity = residecity;
	}

	public String getFollower() {
		return follower;
	}

	public void setFollower(String follower) {
		this.follower = follower;
	}

	public String getPregnancystatus() {
		return pregnancystatus;
	}

	public void setPregnancystatus(String pregnancystatus) {
		this.pregnancystatus = pregnancystatus;
	}

	public String getParentsChildSubjectCode() {
		return parentsChildSubjectCode;
	}

	public void setParentsChildSubjectCode(String parentsChildSubjectCode) {
		this.parentsChildSubjectCode = parentsChildSubjectCode;
	}

	public String getPregnancyperiod() {
		return pregnancyperiod;
	}

	public void setPregnancyperiod(String pregnancyperiod) {
		this.pregnancyperiod = pregnancyperiod;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public String getGraduateschool() {
		return graduateschool;
	}

	public void setGraduateschool(String graduateschool) {
		this.graduateschool = graduateschool;
	}

	public String getParentsChildSchoolProvince() {
		return parentsChildSchoolProvince;
	}

	public void setParentsChildSchoolProvince(String parentsChildSchoolProvince) {
		this.parentsChildSchoolProvince = parentsChildSchoolProvince;
	}

	public String getParentsChildInterestName() {
		return parentsChildInterestName;
	}

	public void setParentsChildInterestName(String parentsChildInterestName) {
		this.parentsChildInterestName = parentsChildInterestName;
	}

	/**
	 * Accessors for field9 to field14 are scattered among the others; each touches only its own
	 * slot.
	 */
	public String getField9() {
		return field9;
	}

	public void setField9(String field9) {
		this.field9 = field9;
	}

	public String getParentsChildAchievementName() {
		return parentsChildAchievementName;
	}

	/**
	 * The only setter whose parameter is wrapped onto a second line; it behaves like the rest,
	 * with no matching Code field to keep in step.
	 */
	public void setParentsChildAchievementName(
			String parentsChildAchievementName) {
		this.parentsChildAchievementName = parentsChildAchievementName;
	}

	public String getResidedist() {
		return residedist;
	}

	public void setResidedist(String residedist) {
		this.residedist = residedist;
	}

	public String getRoletype() {
		return roletype;
	}

	public void setRoletype(String roletype) {
		this.roletype = roletype;
	}

	public String getYahoo() {
		return yahoo;
	}

	public void setYahoo(String yahoo) {
		this.yahoo = yahoo;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getBirthdist() {
		return birthdist;
	}

	public void setBirthdist(String birthdist) {
		this.birthdist = birthdist;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	/**
	 * The birth date is spread across birthyear, birthmonth and birthday with no check that they
	 * form a real date, so a month such as "13", or day "31" with month "4", is stored unchanged.
	 */
	public String getBirthyear() {
		return birthyear;
	}

	public void setBirthyear(String birthyear) {
		this.birthyear = birthyear;
	}

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public String getParentsInterestName() {
		return parentsInterestName;
	}

	public void setParentsInterestName(String parentsInterestName) {
		this.parentsInterestName = parentsInterestName;
	}

	public String getParentsChildSubjectName() {
		return parentsChildSubjectName;
	}

	public void setParentsChildSubjectName(String parentsChildSubjectName) {
		this.parentsChildSubjectName = parentsChildSubjectName;
	}

	public String getParentsChildSchoolId() {
		return parentsChildSchoolId;
	}

	public void setParentsChildSchoolId(String parentsChildSchoolId) {
		this.parentsChildSchoolId = parentsChildSchoolId;
	}

	public String getParentsInterestSelfdefine() {
		return parentsInterestSelfdefine;
	}

	public void setParentsInterestSelfdefine(String parentsInterestSelfdefine) {
		this.parentsInterestSelfdefine = parentsInterestSelfdefine;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getParentsChildSchoolName() {
		return parentsChildSchoolName;
	}

	public void setParentsChildSchoolName(String parentsChildSchoolName) {
		this.parentsChildSchoolName = parentsChildSchoolName;
	}

	public String getParentsChildSchoolClass() {
		return parentsChildSchoolClass;
	}

	public void setParentsChildSchoolClass(String parentsChildSchoolClass) {
		this.parentsChildSchoolClass = parentsChildSchoolClass;
	}

	public String getParentsInterestCode() {
		return parentsInterestCode;
	}

	public void setParentsInterestCode(String parentsInterestCode) {
		this.parentsInterestCode = parentsInterestCode;
	}

	/**
	 * May return null when no value has been set, because the field is an Integer with no default.
	 */
	public Integer getPosts() {
		return posts;
	}

	/**
	 * Passing null clears the value back to the unset state the object starts in.
	 */
	public void setPosts(Integer posts) {
		this.posts = posts;
	}

	public String getAttachsize() {
		return attachsize;
	}

	public void setAttachsize(String attachsize) {
		this.attachsize = attachsize;
	}

	public String getParentsHometownProvince() {
		return parentsHometownProvince;
	}

	public void setParentsHometownProvince(String parentsHometownProvince) {
		this.parentsHometownProvince = parentsHometownProvince;
	}

	public String getFriends() {
		return friends;
	}

	public void setFriends(String friends) {
		this.friends = friends;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public String getParentsJob() {
		return parentsJob;
	}

	public void setParentsJob(String parentsJob) {
		this.parentsJob = parentsJob;
	}

	public String getTaobao() {
		return taobao;
	}

	public void setTaobao(String taobao) {
		this.taobao = taobao;
	}

	public String getBirthprovince() {
		return birthprovince;
	}

	public void setBirthprovince(String birthprovince) {
		this.birthprovince = birthprovince;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getDigestposts() {
		return digestposts;
	}

	public void setDigestposts(String digestposts) {
		this.digestposts = digestposts;
	}

	public String getBirthcommunity() {
		return birthcommunity;
	}

	public void setBirthcommunity(String birthcommunity) {
		this.birthcommunity = birthcommunity;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getMsn() {
		return msn;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public String getParentsChildCharacterName() {
		return parentsChildCharacterName;
	}

	public void setParentsChildCharacterName(String parentsChildCharacterName) {
		this.parentsChildCharacterName = parentsChildCharacterName;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getBloodtype() {
		return bloodtype;
	}

	public void setBloodtype(String bloodtype) {
		this.bloodtype = bloodtype;
	}

	public String getField14() {
		return field14;
	}

	public void setField14(String field14) {
		this.field14 = field14;
	}

	public String getField13() {
		return field13;
	}

	public void setField13(String field13) {
		this.field13 = field13;
	}

	public String getField10() {
		return field10;
	}

	public void setField10(String field10) {
		this.field10 = field10;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getField12() {
		return field12;
	}

	public void setField12(String field12) {
		this.field12 = field12;
	}

	public String getBlacklist() {
		return blacklist;
	}

	public void setBlacklist(String blacklist) {
		this.blacklist = blacklist;
	}

	public String getField11() {
		return field11;
	}

	public void setField11(String field11) {
		this.field11 = field11;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTodayattachs() {
		return todayattachs;
	}

	public void setTodayattachs(String todayattachs) {
		this.todayattachs = todayattachs;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBirthmonth() {
		return birthmonth;
	}

	public void setBirthmonth(String birthmonth) {
		this.birthmonth = birthmonth;
	}

	public String getShowtheme() {
		return showtheme;
	}

	public void setShowtheme(String showtheme) {
		this.showtheme = showtheme;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getLookingfor() {
		return lookingfor;
	}

	public void setLookingfor(String lookingfor) {
		this.lookingfor = lookingfor;
	}

	public String getResidesuite() {
		return residesuite;
	}

	public void setResidesuite(String residesuite) {
		this.residesuite = residesuite;
	}

	public String getBirthcity() {
		return birthcity;
	}

	public void setBirthcity(String birthcity) {
		this.birthcity = birthcity;
	}

	public String getIcq() {
		return icq;
	}

	public void setIcq(String icq) {
		this.icq = icq;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getBlogs() {
		return blogs;
	}

	public void setBlogs(String blogs) {
		this.blogs = blogs;
	}

	/**
	 * Returns the held list itself, not a copy, so a caller that adds or removes Child entries on
	 * the result changes this object's list directly.
	 */
	public List<Child> getChild() {
		return child;
	}

	/**
	 * Stores the given reference as is: later changes to the passed list show up here, and passing
	 * null replaces the default empty list so getChild then returns null.
	 */
	public void setChild(List<Child> child) {
		this.child = child;
	}

	public String getFollowing() {
		return following;
	}

	public void setFollowing(String following) {
		this.following = following;
	}

	public String getAffectivestatus() {
		return affectivestatus;
	}

	public void setAffectivestatus(String affectivestatus) {
		this.affectivestatus = affectivestatus;
	}

	public String getZodiac() {
		return zodiac;
	}

	public void setZodiac(String zodiac) {
		this.zodiac = zodiac;
	}

	public String getShowreply() {
		return showreply;
	}

	public void setShowreply(String showreply) {
		this.showreply = showreply;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getRevenue() {
		return revenue;
	}

	public void setRevenue(String revenue) {
		this.revenue = revenue;
	}

	public String getDoings() {
		return doings;
	}

	public void setDoings(String doings) {
		this.doings = doings;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getOltime() {
		return oltime;
	}

	/**
	 * Last accessor; like the others it keeps no earlier value and does no parsing of the stored
	 * text.
	 */
	public void setOltime(String oltime) {
		this.oltime = oltime;
	}
	
	
}
