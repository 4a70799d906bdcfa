// Stand-in for the old Umeng social SDK's SinaSsoHandler, written for this project: a sign-in handler
// that signs nobody in (see UMSsoHandler).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
