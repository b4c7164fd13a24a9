/*
 * Records a non-fatal error message in the same JSON log files the crash handler writes, and
 * leaves the process running. The crash handler builds its record once at install; here each call
 * builds a fresh one, so the time, network and memory fields reflect the moment of the call. The
 * record is appended to the file chosen by CrashHandler.findLogFile, and a new random file is
 * started once every existing one is 32 KB or more.
 */
package unnamed;

import android.os.Build;

import com.google.gson.Gson;
import com.valnolor.comm.statistics.WPLogInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;

import java.util.Calendar;

/**
 * 错误日志记录通用类
 */
public class ErrorReporter {

    public static void logError(String errorMsg) {
        WPLogInfo logInfo = new WPLogInfo();
        logInfo.level = "error";
        logInfo.happenTime = DateUtils.formatDateTime(Calendar.getInstance().getTimeInMillis());
        logInfo.source = "android";
        logInfo.clientInfo = new WPLogInfo.ClientInfo();
        logInfo.clientInfo.cpuFrequency = SystemInfo.getCpuFrequency();
        logInfo.clientInfo.cpuModel = SystemInfo.getCpuModel();
        logInfo.clientInfo.sessionId = "网络状态" + NetworkState.getInstance(App.instance()).isAvailable();
        logInfo.clientInfo.deviceBrand = Build.BRAND;
        logInfo.clientInfo.deviceType = Build.MODEL;
        logInfo.clientInfo.deviceNetworkType = String.valueOf(NetworkState.getInstance(App.instance()).getType());
        logInfo.clientInfo.deviceNetworkIsisAvailable = String.valueOf(NetworkState.getInstance(App.instance()).isAvailable());
        logInfo.clientInfo.freeMemory = SystemInfo.getFreeMemory(App.instance());
        logInfo.clientInfo.usedMemory = SystemInfo.getTotalMemory(App.instance());
        logInfo.clientInfo.room = Build.VERSION.INCREMENTAL;
        logInfo.clientInfo.clientVersion = App.instance().getResources().getString(R.string.version)
                + " " + "网络" + App.getNetWorkType(App.instance()) + " " + "网络状态" + NetworkState.getInstance(App.instance()).isAvailable();
        // The message is stored as given, with no stack trace or tag prefix added.
        logInfo.detail = errorMsg;
        // 将日志信息转成json字符串，写到文件中
        String fileName = CrashHandler.findLogFile();
        CrashHandler.writeLog(fileName, new Gson().toJson(logInfo));
    }
}
