// Stand-in for the old platform's window factory, which SDK 35 no longer has: it hands on to the
// platform's PhoneWindow.
package com.android.internal.policy;

import android.content.Context;
import android.view.Window;

public final class PolicyManager {
    public static Window makeNewWindow(Context context) {
        return new PhoneWindow(context);
    }
}
