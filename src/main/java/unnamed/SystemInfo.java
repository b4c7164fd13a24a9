/*
 * Reads CPU and memory details for log records. The CPU fields come from the first two lines of
 * /proc/cpuinfo, total memory from /proc/meminfo, and free memory from ActivityManager. Each CPU
 * getter re-reads the file.
 */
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

    public static String getCpuModel() {
        return readCpuInfo()[0];
    }

    public static String getCpuFrequency() {
        return readCpuInfo()[1];
    }

    public static String getFreeMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // availMem is a byte count, turned into a human-readable size string.
        return Formatter.formatFileSize(context, info.availMem);
    }

    // 读取/proc/meminfo的第一行，读取失败时返回格式化的0
    public static String getTotalMemory(Context context) {
        String str;

        try {
            FileReader fileReader = new FileReader("/proc/meminfo");

            try {
                str = new BufferedReader(fileReader, 8192).readLine();
            } finally {
                fileReader.close();
            }

            String[] data = str.split(":");
        } catch (IOException e) {
            // Only an IOException lands here, giving the formatted size of zero. On success the
            // raw first line, the MemTotal entry, is returned without formatting.
            str = Formatter.formatFileSize(context, 0L);
        }
        return str;
    }

    private static String[] readCpuInfo() {
        String[] cpuInfo = new String[2];
        cpuInfo[0] = "";
        cpuInfo[1] = "";
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            try {
                String line1 = reader.readLine();
                String[] modelTokens = line1.split("\\s+");
                // Tokens from index 2 onward are joined, each followed by a space, so "Processor :
                // Foo Bar" gives "Foo Bar ".
                for (int i = 2; i < modelTokens.length; i++) {
                    cpuInfo[0] = cpuInfo[0] + modelTokens[i] + " ";
                }
                String line2 = reader.readLine();
                String[] frequencyTokens = line2.split("\\s+");
                // The frequency is the third whitespace-separated token of the second line.
                cpuInfo[1] = cpuInfo[1] + frequencyTokens[2];
            } finally {
                reader.close();
            }
        } catch (IOException | NullPointerException | ArrayIndexOutOfBoundsException ignored) {
        }

        // A missing file, a missing line or too few tokens stop reading early; fields already
        // filled are kept, and the rest stay "".
        return cpuInfo;
    }
}
