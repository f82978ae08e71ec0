/*
 * Installs a process-wide uncaught exception handler that, while enabled, builds a crash report
 * from the exception's cause text and hands it to DexFailManager. It then passes the exception on
 * to whatever default handler was registered before it. install creates the single instance on the
 * first call and only re-enables it on later calls. uninstall only clears the enabled flag, so the
 * handler stays registered and keeps forwarding. For class-loading and verifier errors, the
 * message is extended with matching lines read from logcat.
 */
package com.zaltatro.common.app;

import android.app.Application;
import android.text.TextUtils;

import com.zaltatro.android.support.dexfail.DexFailManager;
import com.zaltatro.common.diagnostic.CrashReport2;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 接管系统抛出的Crash信息
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    // 单例模式
    private static volatile CrashReporter instance;

    /**
     * Captured in the constructor, before install replaces it, so the previous handler still
     * receives every crash.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private boolean enabled = true;
    
	Application application;
	
    /**
     * 禁止外界New
     */
    private CrashReporter(Application app) {

        application = app;
        
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 已安装时重新启用, 否则注册为默认的异常处理器
     */
    public static void install(Application app) {

        if (instance != null) {

            instance.enabled = true;

        } else {

            instance = new CrashReporter(app);

            Thread.setDefaultUncaughtExceptionHandler(instance);
            
        }
    }
    
    /**
     * The handler stays registered after this call; later crashes skip reporting but still reach
     * defaultHandler.
     */
    public static void uninstall() {
        
    	if (instance != null) {
    		instance.enabled = false;
    	}
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        if (enabled) {
            CrashReport2 report = new CrashReport2();
            report.copyFinished = false;
            String errorMessage = ShareTinkerInternals.getExceptionCauseString(e);
            String buildCrashMessage = buildCrashMessage(errorMessage);
            report.setError(buildCrashMessage, e);
            DexFailManager.getInstance(application).reportDexResultForLollipop(report);
        }
        
        // 如果系统提供了默认的异常处理器, 则交给系统处理
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    private String buildCrashMessage(String errorMessage) {

        // Null or empty cause text is returned as is, without the header line.
        if (TextUtils.isEmpty(errorMessage))
            return errorMessage;
        
        StringBuilder sb = new StringBuilder();
        sb.append("KgUncaughtHandlerIntinker \n");
        sb.append(errorMessage);
        
        // Only these two error kinds trigger the logcat scan. The -d flag dumps the current log
        // and exits, so the reader reaches the end of the stream.
        if ( errorMessage.contains("NoClassDefFoundError") || errorMessage.contains("VerifyError") ) {
            try {
                String line = "" ; 
                Runtime runtime = Runtime.getRuntime(); 
                java.lang.Process process = runtime.exec("logcat -d");

                BufferedReader reader = 
                    new BufferedReader(new InputStreamReader(process.getInputStream()));
                try {
                
                int count = 0;
                // 前10000次不读取, 之后逐行读取logcat直到结束
                while (true) {
                    // From the 10000th pass on, each pass reads one logcat line, and a null line
                    // means the dump has ended.
                    if (count >= 10000) {
                        line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                    }
                    if ( line.contains("dalvikvm") && line.contains("VFY:")) {
                        sb.append(line);
                        sb.append("\n");
                    }
                    count++;
                }
                } finally {
                    process.destroy();
                    reader.close();
                }
            } catch (IOException e) {
            } catch (Exception e) {
                // An IOException keeps whatever sb collected so far. Any other failure drops the
                // header and logcat lines and returns the bare cause text.
                return errorMessage;
            }
        }
        
        return sb.toString();

    }

}
