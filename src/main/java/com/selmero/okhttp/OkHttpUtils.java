/*
 * Holds one shared OkHttp client behind a lazily created singleton, with 10 s connect, 15 s read
 * and 30 s write timeouts, plus a single-file and a multi-file download manager. Each request
 * factory returns a fresh builder. Cancellation goes through the shared client's dispatcher. The
 * class also keeps a dated log-file path under a configured directory, renews it once more than a
 * day has passed since the start of the stored day, and deletes log files older than seven days.
 */
package com.selmero.okhttp;

import android.content.Context;
import android.text.TextUtils;

import com.selmero.okhttp.builders.BreakpointUpdateFileBuilder;
import com.selmero.okhttp.builders.DeleteBuilder;
import com.selmero.okhttp.builders.GetBuilder;
import com.selmero.okhttp.builders.GetTestBuilder;
import com.selmero.okhttp.builders.OriginGetBuilder;
import com.selmero.okhttp.builders.PostBuilder;
import com.selmero.okhttp.builders.PostFileBuilder;
import com.selmero.okhttp.builders.PostStrBuilder;
import com.selmero.okhttp.builders.SynchGet;
import com.selmero.okhttp.builders.UpdateFileBuilder;
import com.selmero.okhttp.download.MutilDownloadManager;
import com.selmero.okhttp.download.SingleDownloadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class OkHttpUtils {

    /**
     * Stored by init() and never read inside this class.
     */
    private Context mContext;
    private String mLogDir;
    private String mLogPath;

    /**
     * Local midnight, in epoch milliseconds, of the day that mLogPath names; it starts at 0, so
     * the first getLogPath() call always recomputes the path.
     */
    private long todayLogTime;

    private OkHttpClient mOkHttpClient;

    //下载管理器
    private SingleDownloadManager mDownloadManager;
    private MutilDownloadManager mMutilDownloadManager;

    /**
     * The fields are still null when the constructor runs, so each new instance builds its own
     * client and managers; the constructor is public, so instances other than the singleton can
     * exist.
     */
    public OkHttpUtils() {
        if (mOkHttpClient == null) {
            OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
            mBuilder.connectTimeout(10, TimeUnit.SECONDS);
            mBuilder.readTimeout(15, TimeUnit.SECONDS);
            mBuilder.writeTimeout(30, TimeUnit.SECONDS);
            mOkHttpClient = mBuilder.build();
        }

        if (mDownloadManager == null) {
            mDownloadManager = new SingleDownloadManager();
        }
        if (mMutilDownloadManager == null) {
            mMutilDownloadManager = new MutilDownloadManager();
        }
    }

    /**
     * volatile makes a fully constructed instance visible to threads that read it outside the lock
     * in getInstance().
     */
    private volatile static OkHttpUtils mInstance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns this so the call can be chained, for example getInstance().init(context).
     */
    public OkHttpUtils init(Context context) {
        this.mContext = context;
        return this;
    }


    /**
     * 请求池中存在相同tag的请求，取消一个；
     * 否则如果等待池中存在相同tag的请求，取消一个
     *
     * @param tag 请求时的TAG
     */
    public void cancleAll(String tag) {
        // Uses the singleton's client rather than this instance's client, and scans while holding
        // the dispatcher's monitor.
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        synchronized (dispatcher) {
            boolean callFlag = false;
            for (Call call : dispatcher.runningCalls()) {
                // tag must not be null. A request whose tag is not a String never matches, because
                // String.equals returns false for other types.
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                    callFlag = true;
                    break;
                }
            }
            // At most one call is cancelled in total. For example, with two running calls tagged
            // "a" only the first is cancelled, and queued calls are checked only when no running
            // call matched.
            if (callFlag) {
                return;
            }

            for (Call call : dispatcher.queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                    break;
                }
            }
        }
    }


    public void cancelAll() {
        OkHttpClient client = getOkHttpClient();

        Dispatcher dispatcher = client.dispatcher();
        // Cancels every queued and running call on the client's dispatcher, whatever its tag.
        dispatcher.cancelAll();
    }


    /**
     * 从第一个"&*"处截取，若结果以"&*"结尾则去掉其中所有的"&*"
     * @param error
     * @return
     */
    public String getErrorResult(String error){
        // Both null and "" return "".
        if (TextUtils.isEmpty(error)){
            return "";
        }
        else if (error.contains("&*")){
            int index = error.indexOf("&*");
            if (index == -1){
                return error;
            }
            else{
                // Keeps the text from the first "&*" on. "x&*msg&*" becomes "&*msg&*", which ends
                // with the marker, so every "&*" is removed and the result is "msg". "x&*msg"
                // gives "&*msg", with its marker kept.
                error = error.substring(index);
                if (error.endsWith("&*")){
                    error = error.replace("&*", "");
                }
                return error;
            }
        }
        else{
            return error;
        }
    }


    public String getLogPath() {
        // The path is renewed only when more than 24 h have passed since the stored midnight. For
        // a stored day D, a call at 00:00:01 on D+1 switches to D+1's file.
        if (System.currentTimeMillis() - todayLogTime > 24 * 60 * 60 * 1000) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String today = format.format(System.currentTimeMillis());
                // Formatting and then parsing the date cuts the current time down to local
                // midnight.
                todayLogTime = format.parse(today).getTime();
                mLogPath = mLogDir + today + ".txt";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mLogPath;
    }

    /**
     * 设置存放log的路径
     * @param path
     */
    public void setLogPath(String path) {
        try {
            // For example, "/sdcard/app" gives the directory "/sdcard/app/okhttplog/" and a path
            // like "/sdcard/app/okhttplog/yyyy-MM-dd.txt" for today.
            mLogDir = path + "/okhttplog/";
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String today = format.format(System.currentTimeMillis());
            todayLogTime = format.parse(today).getTime();
            mLogPath = mLogDir + today + ".txt";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearLog() {
        File file = new File(mLogDir);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            if (file.exists() && file.isDirectory()) {
                for (File f : file.listFiles()) {
                    // The text before the first dot is parsed as a yyyy-MM-dd date. If a name
                    // fails to parse, the exception ends the loop, so files after it are not
                    // checked.
                    date = format.parse(f.getName().split("\\.")[0]);
                    // Age is measured from the file date's midnight; 7 days are 604,800,000 ms,
                    // which fits in an int.
                    if (System.currentTimeMillis() - date.getTime() > 7 * 24 * 60 * 60 * 1000) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each factory returns a new builder, so no url, params or headers carry over between
     * requests.
     */
    public SynchGet synchGet() {
        return new SynchGet();
    }

    public GetBuilder get() {
        return new GetBuilder();
    }

    public PostBuilder post() {
        return new PostBuilder();
    }

    @Deprecated
    public PostFileBuilder postFile() {
        return new PostFileBuilder();
    }

    public GetTestBuilder test() {
        return new GetTestBuilder();
    }

    public DeleteBuilder delete() {
        return new DeleteBuilder();
    }

    public PostStrBuilder postStr() {
        return new PostStrBuilder();
    }

    public OriginGetBuilder originGet() {
        return new OriginGetBuilder();
    }

    public UpdateFileBuilder updateFile() {
        return new UpdateFileBuilder();
    }

    public BreakpointUpdateFileBuilder breeakpoingUpdateFile() {
        return new BreakpointUpdateFileBuilder();
    }

    /**
     * Goes through getInstance(), so it returns the singleton's manager even when called after
     * constructing another instance.
     */
    public static SingleDownloadManager getDownloadManager() {
        return getInstance().mDownloadManager;
    }

    public static MutilDownloadManager getMutilDownloadManager() {
        return getInstance().mMutilDownloadManager;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }
}
