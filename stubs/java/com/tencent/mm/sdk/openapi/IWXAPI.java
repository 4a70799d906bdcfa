// Stand-in for the old WeChat SDK's IWXAPI (package com.tencent.mm.sdk, which no registry serves),
// written for this project: the one call the code makes.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);
}
