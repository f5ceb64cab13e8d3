/*
 * Records uncaught exceptions to a log file before passing them on. init remembers the previous
 * default handler and installs this singleton. uncaughtException then appends a timestamped line
 * and the stack trace through writeLog, and calls the previous handler. writeLog is static and can
 * also be used directly as an appending error logger. init must run before any crash is handled,
 * since it sets the file path and the previous handler.
 */
package com.mitenia.parentclient.util;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Eager singleton created when the class loads; the private constructor keeps it the only
	 * instance.
	 */
	private static CrashHandler crashHandler = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	CrashListener mCrashListener;
	String mLogFilePath;
	
	// 保证只有一个CrashHandler实例   
	private CrashHandler() {
		
	}
	
	public static CrashHandler instance() {
		return crashHandler;
	}
	
	public interface CrashListener {
		public void afterSaveCrash(String crashMessage);
	}
	
	public void init(String logFilePath, CrashListener crashListener) {
		mCrashListener = crashListener;
		mLogFilePath = logFilePath;
		
		File logFile = new File(logFilePath);
		File logDir = logFile.getParentFile();
		if (!logDir.exists()) {
			logDir.mkdirs();
		}
		
		// Keeping the previous handler lets the platform still report the crash and end the
		// process after logging.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		
	}
	
    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
    	if (crashHandler != null) {
    		
    		// ex.getMessage() can be null; the line then reads "null", and the trace written below
    		// still records the exception.
    		writeLog(new File(mLogFilePath), Constants.CRASH_HANDLER_TAG, ex.getMessage(), ex);
    	}
    	
        //写完日志后交给系统默认的Handler处理
        mDefaultHandler.uncaughtException(thread, ex);
    }
    
    public static synchronized void writeLog(File logFile, String tag, String text, Throwable tr) {
    	File parentFile = logFile.getParentFile();
    	parentFile.mkdirs();
    	
    	if (!logFile.exists()) {
    		try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	
    	String time = timeFormat.format(Calendar.getInstance().getTime());
    	String level = "E";
        StringBuilder log = new StringBuilder();
        // Each header line has the form "<time> E/<tag> <text>", with the time formatted to
        // milliseconds.
        log.append(time).append(" ").append(level).append('/').append(tag).append(" ").append(text).append('\n');
        
    	synchronized(logFile){
			FileWriter fw = null;
			BufferedWriter writer = null;
			PrintWriter pw = null;

			try {
				// Opened in append mode, so each call adds to the file instead of replacing it.
				fw = new FileWriter(logFile, true);
				writer = new BufferedWriter(fw);
				pw = new PrintWriter(fw);

                writer.append(log);
                // The PrintWriter shares the same FileWriter, so the buffered header is flushed
                // first to keep it ahead of the stack trace.
                writer.flush();

                if (tr != null) {
                    tr.printStackTrace(pw);
                }

                pw.flush();
                fw.flush();

			} catch(IOException e) {

			} finally {
				// closeQuietly swallows IOException, so a failure closing one stream does not stop
				// the others from closing.
				closeQuietly(fw);
				closeQuietly(writer);
				closeQuietly(pw);
			}
		}
    }
    
    public static void closeQuietly(Closeable obj) {
        try {
            if (null != obj) obj.close();
        } catch (IOException ex) { }
    }
}
