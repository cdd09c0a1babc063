// Stand-in for the UP host's state: the Activity it is running now.
package com.eq4096.up.core;

import android.app.Activity;

public class UP {
    public static Activity act;
}
