// Stand-in for the push-service SDK base class com.baidu.frontia.FrontiaApplication: a plain
// Application (the push service is not rebuilt).
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
