/*
 * Installs itself as the process-wide default uncaught-exception handler and turns each crash into
 * a JSON log record appended to text files under logDir. It also offers static helpers that other
 * code uses to write, find, read, compress and delete those files. install must run first: it
 * builds the shared logInfo record and only then registers the handler. On a crash, reportCrash
 * fills in the time and detail, and findLogFile picks a file under 32 KB or an empty name, which
 * writeLog turns into a fresh random file. The process is then killed.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.google.gson.Gson;
import com.valnolor.comm.statistics.WPLogInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Stack;
import java.util.UUID;
import java.util.zip.DeflaterOutputStream;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Entries are joined from bottom to top, each followed by ':', ahead of the stack trace in a
     * crash's detail text.
     */
    private static Stack<String> tagStack = new Stack<String>(); // 写入错误详情前的标记
    public static String logDir = Environment.getExternalStorageDirectory() + "/Android/data/com.valnolor.cpb/weibolog/"; // 日志文件路径
    private Thread.UncaughtExceptionHandler defaultHandler; // 系统默认的UncaughtException处理类
    private Context context; // 程序的Context对象
    private static CrashHandler instance; // CrashHandler实例
    private WPLogInfo logInfo; // 用来存储设备信息和异常信息

    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        if (null == instance) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Deflates the bytes with DeflaterOutputStream's default zlib format, then Base64-encodes
     * them. Any exception is printed and "" is returned.
     */
    public static String compress(byte[] source) {
        String result = "";
        try {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            DeflaterOutputStream gs = new DeflaterOutputStream(ba);
            gs.write(source);
            // close finishes the deflate stream and writes its last block into ba; reading ba
            // before this would give incomplete output.
            gs.close();
            result = Base642.encode(ba.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 删除已提交的日志
    public static void deleteLog(String file) {
        File logFile = new File(logDir + file);
        if (logFile.exists()) {
            logFile.delete();
        }
    }

    // 写日志文件
    public static void writeLog(String fileName, String log) {
        try {
            // The newline keeps records appended to the same file on separate lines; every tab
            // character is removed from the record.
            log += "\n";
            log = log.replaceAll("\t", "");

            // An empty name means no existing file had room, so a new file named by a random UUID
            // plus .txt is created under logDir.
            File logFile = ("").equals(fileName) ? new File(logDir + UUID.randomUUID().toString() + ".txt") : new File(logDir + fileName);
            File parentDir = logFile.getParentFile();
            if (!parentDir.exists()) { // 父目录不存在
                parentDir.mkdirs(); // 创建父目录
            }

            // Opened in append mode, so records pile up until the file reaches the 32 KB limit
            // checked in findLogFile. The text uses the platform default charset, and any failure
            // is printed and swallowed.
            final OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(logFile, true));

            try {
                os.write(log);
            } finally {
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportCrash(Throwable ex) {
        final StringWriter info = new StringWriter();
        final PrintWriter pw = new PrintWriter(info);
        ex.printStackTrace(pw);
        // logInfo is built once in install; the time and detail are those of this crash, the
        // device fields date from install.
        logInfo.happenTime = DateUtils.formatDateTime(Calendar.getInstance().getTimeInMillis());
        logInfo.detail = "";
        // Example: tags pushed as "A" then "B" give a detail of "A:B:" followed by the trace text.
        for (int i = 0; i < tagStack.size(); i++) {
            logInfo.detail += tagStack.get(i) + ":";
        }
        logInfo.detail += info.toString();

        pw.close();

        // 将日志信息转成json字符串，写到文件中
        String fileName = findLogFile();
        final Gson gson = new Gson();
        String strJson = gson.toJson(logInfo);
        LogUtil.logVerbose("erro", strJson);
        writeLog(fileName, strJson);
    }

    /**
     * 寻找第一个大小小于32k的日志文件
     */
    public static String findLogFile() {
        // 遍历日志文件，找到第一个还可以写而且大小小于32k的文件
        File[] files = new File(logDir).listFiles();
        // listFiles returns null when logDir does not exist yet, and that case falls through to
        // "".
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // A file qualifies only below 32768 bytes. listFiles guarantees no order, so when
                // several files qualify, whichever is listed first wins; with files of 40 KB and
                // 10 KB, the 10 KB one is chosen.
                if (files[i].length() - 32 * 1024 < 0L) {
                    return files[i].getName();
                }
            }
        }
        // 全部都大于32k,要创建新的
        return "";
    }

    /**
     * 读取日志文件的内容，压缩后以Base64编码返回
     */
    public static String readLog(String fileName) {
        String strResponseInfo = "";
        try {
            File file = new File(logDir + fileName);
            if (file.exists()) {
                FileInputStream fs = new FileInputStream(file);
                ByteArrayOutputStream ba = new ByteArrayOutputStream(1024);
                byte[] buff = new byte[1024];
                try {
                    // Copies the whole file in 1 KB chunks until read returns -1 at end of file.
                    for (int iLength = 0; (iLength = fs.read(buff)) > 0; ) {
                        ba.write(buff, 0, iLength);
                    }
                } finally {
                    fs.close();
                }
                // A missing file or any read error leaves the result as "".
                strResponseInfo = compress(ba.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResponseInfo;
    }

    public static File[] listLogFiles() {
        return new File(logDir).listFiles();
    }

    private void buildLogInfo() {
        // A new record replaces any previous one, so calling install again refreshes the device
        // fields.
        logInfo = new WPLogInfo();
        logInfo.level = "error";
        logInfo.happenTime = DateUtils.formatDateTime(Calendar.getInstance().getTimeInMillis());
        logInfo.source = "android";
        logInfo.clientInfo = new WPLogInfo.ClientInfo();
        logInfo.clientInfo.cpuFrequency = SystemInfo.getCpuFrequency();
        logInfo.clientInfo.cpuModel = SystemInfo.getCpuModel();
        logInfo.clientInfo.sessionId = "网络状态" + NetworkState.getInstance(context).isAvailable();

        logInfo.clientInfo.deviceBrand = Build.BRAND;
        logInfo.clientInfo.deviceType = Build.MODEL;
        logInfo.clientInfo.deviceNetworkType = String.valueOf(NetworkState.getInstance(context).getType());

        logInfo.clientInfo.freeMemory = SystemInfo.getFreeMemory(context);
        logInfo.clientInfo.usedMemory = SystemInfo.getTotalMemory(context);
        logInfo.clientInfo.room = Build.VERSION.INCREMENTAL;

        logInfo.clientInfo.clientVersion = App.instance().getResources().getString(R.string.version) + " " + "网络" + App.getNetWorkType(context) + " " + "网络状态" + NetworkState.getInstance(App.instance()).isAvailable();
    }

    /**
     * 初始化
     */
    public void install(Context context) {
        this.context = context;
        buildLogInfo();
        // The previous handler is kept in a field; uncaughtException below does not pass the
        // exception on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();// 获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this);// 设置该CrashHandler为程序的默认处理器
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The record is appended before the process is killed, so it is on disk for the next
        // launch whenever the write succeeds.
        reportCrash(ex);
        ex.printStackTrace();
        // 杀死进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
