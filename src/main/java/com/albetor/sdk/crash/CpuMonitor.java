/*
 * Measures overall CPU load by comparing two samples of the first line of /proc/stat, keeping the
 * previous sample in the StatStore under lastTotal and lastIdle. The constructor takes the first
 * sample. Each getCpuUsage call reads a new line, turns the change in idle time against the change
 * in total time into a percentage, and stores the new total for the next call. parseTotal writes
 * lastIdle itself as a side effect, so callers must read the old idle value before calling it.
 */
package com.albetor.sdk.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.albetor.sdk.proxy.StatStore;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 获取CPU使用率
 */
public final class CpuMonitor {

    private final Context context;

    private final StatStore statStore;

    public CpuMonitor(Context context, StatStore statStore) {
        this.context = context;
        this.statStore = statStore;
        // Seeds the baseline. If /proc/stat can't be read, nothing is stored, and the first usage
        // sample compares against what the store already holds, or 0.
        String procStat = readProcStat();
        if (procStat != null) {
            this.statStore.putLong("lastTotal", parseTotal(procStat));
        }
    }

    /**
     * 获取Cpu总数
     */
    private long parseTotal(String procStat) {
        long total = 0;
        if (!TextUtils.isEmpty(procStat)) {
            String[] splits = procStat.split(" ");
            // Fields are split on single spaces. A line with fewer than 9 pieces yields 0 and
            // leaves lastIdle unchanged; otherwise indexes 2 to 8 are summed and index 5 is taken
            // as idle time.
            if (splits.length >= 9) {
                statStore.putLong("lastIdle", Long.parseLong(splits[5]));
                total = Long.parseLong(splits[2]) + Long.parseLong(splits[3])
                        + Long.parseLong(splits[4]) + Long.parseLong(splits[6])
                        + Long.parseLong(splits[5]) + Long.parseLong(splits[7])
                        + Long.parseLong(splits[8]);
            }
        }
        return total;
    }

    private void refreshTotal() {
        String procStat = readProcStat();
        if (procStat != null) {
            statStore.putLong("lastTotal", parseTotal(procStat));
        }
    }

    /**
     * 获取可用内存
     */
    private int getAvailableMemoryMb() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Bytes become whole megabytes by integer division, e.g. 1610612736 bytes gives 1536.
        return (int) (info.availMem / 1024 / 1024);
    }

    /**
     * 获取cpu利用率
     */
    private int getCpuUsage() {
        int usage = 0;

        String procStat = readProcStat();
        if (procStat != null) {
            long lastTotal = statStore.getLong("lastTotal", 0L);
            // lastIdle must be read here, before parseTotal on the next line overwrites it; the
            // read after that then gets the new idle value.
            long lastIdle = statStore.getLong("lastIdle", 0L);
            long total = parseTotal(procStat);
            long idle = statStore.getLong("lastIdle", 0L);
            statStore.putLong("lastTotal", total);
            if (total != lastTotal) {
                // Example: lastTotal 1000, lastIdle 600, total 1200 and idle 650 give 100 -
                // 50*100/200 = 75. A negative result stays 0 and anything over 100 is capped;
                // equal totals skip the division and report 100.
                int cpuUsage = (int) (100 - (idle - lastIdle) * 100 / (total - lastTotal));
                if (cpuUsage >= 0) {
                    usage = cpuUsage > 100 ? 100 : cpuUsage;
                }
            } else {
                usage = 100;
            }
        }
        return usage;
    }

    /**
     * 读取/proc/stat的首行
     */
    private static String readProcStat() {
        String procStat = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    "/proc/stat")), 1000);
            procStat = reader.readLine();
            reader.close();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // NOP
                }
            }
        }
        return procStat;
    }
}
