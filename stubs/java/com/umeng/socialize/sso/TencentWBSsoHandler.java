// Stand-in for the old Umeng social SDK's TencentWBSsoHandler, written for this project: a sign-in handler
// that signs nobody in (see UMSsoHandler).
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
