/*
 * Central runtime of the SDK, created once by start and reached everywhere through getInstance.
 * Its constructor loads the config, publishes the auth address, creates the log directory, and
 * captures app and device info. start then uploads any crash left by the previous run and installs
 * crash capture. It also starts CPU monitoring, the tcp and access log reporters and the speed
 * test. Upload requests go through send onto one background thread. LogFiles serialises writes to
 * the log files, and bestNode holds the result of the speed test.
 */
package com.albetor.sdk.proxy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.albetor.sdk.config.SdkConfig;
import com.albetor.sdk.crash.AccessLogReporter;
import com.albetor.sdk.crash.AppInfo;
import com.albetor.sdk.crash.CpuMonitor;
import com.albetor.sdk.crash.CrashHandler;
import com.albetor.sdk.crash.CrashLog;
import com.albetor.sdk.crash.DeviceInfo;
import com.albetor.sdk.crash.NetworkType;
import com.albetor.sdk.crash.TcpLogReport;
import com.albetor.sdk.node.HttpRequestBuilder;
import com.albetor.sdk.node.SpeedTestTask;
import com.albetor.sdk.request.BaseRequest;
import com.albetor.sdk.request.UploadRequest;
import com.albetor.sdk.schedule.PeriodicTask;
import com.albetor.sdk.schedule.ScheduledTask;
import com.albetor.sdk.schedule.TaskScheduler;
import com.albetor.sdk.utils.AppConfig;
import com.albetor.sdk.utils.HashUtils;
import com.albetor.sdk.utils.ReportHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 运行时的中心：配置、日志文件、定时任务、上报请求队列、设备与应用信息、最优节点
 */
public final class ProxyContext {
    private static final String TAG = "albetor-sdk";

    /**
     * Assigned only after construction succeeds. It stays null before start and after a failed
     * start, and HttpInstrumentation, CrashReporter, ReportHandler and UploadRequest all treat
     * null as "not running".
     */
    private static volatile ProxyContext instance;

    private final Context context;

    private final SdkConfig config;

    private final LogFiles logFiles;

    private final TaskScheduler scheduler = new TaskScheduler();

    /**
     * 上报请求逐个在后台线程执行
     */
    private final ExecutorService requests = Executors.newSingleThreadExecutor();

    private final AppInfo appInfo;

    private final DeviceInfo deviceInfo;

    private final StatStore statStore;

    private final NetworkInfo networkInfo = new NetworkInfo();

    /**
     * Set in start after construction, so it is null for the short time between assigning instance
     * and creating the monitor.
     */
    private CpuMonitor cpuMonitor;

    /**
     * Volatile because the speed test writes it from its own thread while other threads read it.
     */
    private volatile String bestNode;

    /**
     * The order matters: the config is loaded first because the auth address and everything after
     * it come from it. Any exception here, such as a missing resource, reaches start, which gives
     * up.
     */
    private ProxyContext(Context context) throws Exception {
        this.context = context;
        this.config = SdkConfig.load(context);
        // Published in a static field so classes without a ProxyContext can read the auth address.
        AppConfig.authUrl = config.getAuthUrl();
        // Logs live under the app's private files directory, in the subdirectory albetor.
        this.logFiles = new LogFiles(new File(context.getFilesDir(), "albetor"));
        this.appInfo = loadAppInfo(context);
        this.deviceInfo = loadDeviceInfo(context);
        this.statStore = new StatStore(context);
    }

    public static ProxyContext getInstance() {
        return instance;
    }

    /**
     * 启动SDK的各项工作：上次崩溃的检查、崩溃捕获、CPU监测、tcp与访问日志上报、节点测速
     */
    static synchronized void start(Context context) {
        if (instance != null) {
            return;
        }
        ProxyContext proxy;
        try {
            proxy = new ProxyContext(context);
        } catch (Throwable e) {
            ReportHandler.getInstance().reportError(e);
            return;
        }
        // instance is set before the work below because these steps rely on getInstance(). For
        // example, UploadRequest.buildEntity returns null, and the upload fails with "no content",
        // when the instance is null.
        instance = proxy;
        // The previous run's crash file is read before crash capture is installed.
        proxy.checkLastCrash();
        CrashHandler.install();
        proxy.cpuMonitor = new CpuMonitor(context, proxy.statStore);
        new TcpLogReport(proxy, proxy.logFiles.getTcpLogPath()).start();
        new AccessLogReporter(proxy).start();
        proxy.startSpeedTest();
    }

    /**
     * 上次的崩溃上报到日志服务器，发出后删除崩溃文件
     */
    private void checkLastCrash() {
        // The path is final because the success callback uses it to delete the file.
        final String path = logFiles.getCrashPath();
        CrashLog crash = CrashLog.load(path);
        if (crash != null) {
            log("last crash" + (crash.isFromApp() ? " (sdk)" : "") + ": " + crash.getCauseLine());
            // The stored trace is sent as the file part crash.gzip, with type wspx-crash and the
            // start flag set. The cause line and whether the crash came from the app are added as
            // extra text fields.
            UploadRequest upload = new UploadRequest(config.getLogSettings().getReportUrl(), crash.getTrace(), true,
                    "wspx-crash", "crash.gzip");
            upload.addPart("causeLine", crash.getCauseLine());
            upload.addPart("fromApp", crash.isFromApp() ? "1" : "0");
            upload.setCallback(new BaseRequest.UploadCallback() {
                @Override
                public void onSuccess() {
                    // The file is removed only after an HTTP 200. On any failure it stays, so the
                    // next start reads it and tries again.
                    new File(path).delete();
                }

                @Override
                public void onFailure(String error) {
                    log("crash report failure: " + error);
                }
            });
            send(upload);
        }
    }

    /**
     * Builds one extra request header: its name is the configured probe target, and its value is
     * the MD5 hex of the package name followed by the access key. The node list is copied so the
     * builder gets its own list, separate from the config. The destination host is set before
     * start.
     */
    private void startSpeedTest() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(config.getProbeTarget(),
                HashUtils.md5Hex((appInfo.getPackageName() + "YOUR_ACCESS_KEY").getBytes()));
        SpeedTestTask task = new SpeedTestTask(this,
                new HttpRequestBuilder(new ArrayList<String>(config.getNodes()), headers));
        task.setDestHost(config.getDestHost());
        task.start();
    }

    /**
     * Any lookup failure leaves versionName as "". When the lookup succeeds, pi.versionName may
     * still be null.
     */
    private static AppInfo loadAppInfo(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
        }
        return new AppInfo(context.getPackageName(), versionName);
    }

    /**
     * Collects the brand, model, OS version, a device id, the locale, the screen size in pixels
     * and the CPU count once, at construction. Later changes such as rotation are not seen.
     */
    private static DeviceInfo loadDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.setBrand(Build.BRAND);
        info.setModel(Build.MODEL);
        info.setOsVersion(Build.VERSION.RELEASE);
        String deviceId = null;
        // Without the phone-state permission, getDeviceId throws, which is caught here. It can
        // also return null. In both cases the code falls back to ANDROID_ID.
        try {
            deviceId = com.albetor.sdk.utils.DeviceInfo.getTelephonyManager(context).getDeviceId();
        } catch (Throwable e) {
            // 没有READ_PHONE_STATE权限时用ANDROID_ID
        }
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // If both sources give null, the id becomes "", so getDeviceId on DeviceInfo is never null
        // from here.
        info.setDeviceId(deviceId == null ? "" : deviceId);
        info.setLanguage(Locale.getDefault().getLanguage());
        info.setLocale(Locale.getDefault().toString());
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        info.setScreenWidth(dm.widthPixels);
        info.setScreenHeight(dm.heightPixels);
        info.setCpuCores(Runtime.getRuntime().availableProcessors());
        return info;
    }

    public SdkConfig getConfig() {
        return config;
    }

    public LogFiles getLogFiles() {
        return logFiles;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    /**
     * Never returns null: a missing SIM operator or any failure gives "".
     */
    public String getSimOperator() {
        try {
            String op = com.albetor.sdk.utils.DeviceInfo.getTelephonyManager(context).getSimOperator();
            return op == null ? "" : op;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Written to logcat at info level only; nothing is stored in a file.
     */
    public void log(String message) {
        Log.i(TAG, message);
    }

    public ScheduledTask schedule(PeriodicTask task) {
        return scheduler.schedule(task);
    }

    /**
     * Returns at once; the request's run happens later on the single request thread.
     */
    public void send(BaseRequest request) {
        requests.execute(request);
    }

    /**
     * Identical to send.
     */
    public void addRequest(BaseRequest request) {
        send(request);
    }

    /**
     * 测速上报后服务器选出的最优节点，上报失败时为null
     */
    public void setBestNode(String ip) {
        // Every call is logged, including a null ip.
        bestNode = ip;
        log("best node: " + ip);
    }

    public String getBestNode() {
        return bestNode;
    }

    /**
     * 当前网络
     */
    public final class NetworkInfo {
        public String getNetworkType() {
            return NetworkType.detect(context).getName();
        }
    }

    /**
     * SDK 的日志文件：访问日志、tcp日志和崩溃文件
     */
    public static final class LogFiles {
        private final File dir;

        LogFiles(File dir) {
            this.dir = dir;
            // The result of mkdirs is ignored. If the directory cannot be made, each append fails
            // and is reported through ReportHandler.
            dir.mkdirs();
        }

        public String getAccessLogPath() {
            return new File(dir, "access.log").getAbsolutePath();
        }

        public String getTcpLogPath() {
            return new File(dir, "tcp.log").getAbsolutePath();
        }

        public String getCrashPath() {
            return new File(dir, "crash.log").getAbsolutePath();
        }

        public void appendAccess(String line) {
            append(getAccessLogPath(), line);
        }

        public void appendTcp(String line) {
            append(getTcpLogPath(), line);
        }

        /**
         * synchronized on this LogFiles, so lines written by different threads never mix, even
         * across the two logs. A write error is reported and the line is dropped; it never reaches
         * the instrumented call.
         */
        private synchronized void append(String path, String line) {
            try {
                OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(path, true), "utf-8");
                try {
                    out.write(line + "\n");
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                ReportHandler.getInstance().reportError(e);
            }
        }
    }
}
