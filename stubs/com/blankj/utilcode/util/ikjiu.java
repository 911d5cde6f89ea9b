// Stand-in for a logging utility (com.blankj.utilcode) that the code calls under obfuscated names: writes to the log.
package com.blankj.utilcode.util;

import android.util.Log;

import java.util.Arrays;

public final class ikjiu {
    private ikjiu() {
    }

    public static void ixoji(Object... contents) {
        Log.d("UtilCode", Arrays.toString(contents));
    }
}
