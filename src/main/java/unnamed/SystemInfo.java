package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * @description:用于获取设备CPU和内存信息
 */
public class SystemInfo {

    /**
     * Each getter re-reads /proc/cpuinfo; both give "" if reading fails.
     */
    public static String getCpuModel() {
        return readCpuInfo()[0];
    }

    public static String getCpuFrequency() {
        return readCpuInfo()[1];
    }

    /**
     * availMem is returned as a human-readable size, not a byte count.
     */
    public static String getFreeMemory(Context paramContext) {
        ActivityManager manager = (ActivityManager) paramContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return Formatter.formatFileSize(paramContext, info.availMem);
    }

    // 读取/proc/meminfo的第一行，读取失败时返回格式化的0
    public static String getTotalMemory(Context paramContext) {
        String str;

        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");

            // Returns the raw first line, e.g. "MemTotal: 1024 kB", whereas failure gives a
            // formatted size.
            try {
                str = new BufferedReader(localFileReader, 8192).readLine();
            } finally {
                localFileReader.close();
            }

            String[] data = str.split(":");
        } catch (IOException e) {
            str = Formatter.formatFileSize(paramContext, 0L);
        }
        return str;
    }

    private static String[] readCpuInfo() {
        String[] arrayOfString = new String[2];
        arrayOfString[0] = "";
        arrayOfString[1] = "";
        try {
            FileReader localFileReader = new FileReader("/proc/cpuinfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            try {
                String line1 = localBufferedReader.readLine();
                String[] localArrayList1 = line1.split("\\s+");
                // Tokens from the third onward are joined with a trailing space: "Processor : ARMv7
                // rev 1" gives "ARMv7 rev 1 ".
                for (int i = 2; i < localArrayList1.length; i++) {
                    arrayOfString[0] = arrayOfString[0] + localArrayList1[i] + " ";
                }
                String line2 = localBufferedReader.readLine();
                String[] localArrayList2 = line2.split("\\s+");
                // Third token of the second line: "BogoMIPS : 38.40" gives "38.40".
                arrayOfString[1] = arrayOfString[1] + localArrayList2[2];
            } finally {
                localBufferedReader.close();
            }
        } catch (IOException | NullPointerException | ArrayIndexOutOfBoundsException localIOException) {
        }

        return arrayOfString;
    }
}
