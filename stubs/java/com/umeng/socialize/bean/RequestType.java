// Stand-in for the old Umeng social SDK's RequestType, written for this project: the kind of
// service UMServiceFactory is asked for.
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}
