// Stand-in for Baidu Frontia's FrontiaApplication, written for this project: a plain Application
// base class. The Frontia service is not rebuilt, so nothing is set up here.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
