// Stand-in for the old Umeng social SDK's SocializeEntity, written for this project: the entity a
// SocializeClientListener hears of; it holds nothing here.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
