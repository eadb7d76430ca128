package cn.jiguang.executor;

import android.os.Build;

public final class InfoUtils {

    // The device's primary and secondary CPU ABIs
    public static String getInfo() {
        return Build.CPU_ABI + "," + Build.CPU_ABI2;
    }
}
