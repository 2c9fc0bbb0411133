/*
 * Reads MemTotal in kB and, above 1 GiB, preloads three Lottie results into AppDataStore's shared
 * map. Each load is skipped if its key is already present or the context has been collected. Each
 * load sits in its own try, so one failure does not stop the others. Broadcasts named after this
 * class report progress: finish=1 after the connect_result step and finish=-1 at the end.
 */
package signal;

import android.content.Context;
import android.content.Intent;

import cache.ConnectCache;
import data.AppDataStore;
import com.airbnb.lottie.LottieResult;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取系统总内存，内存大于1G时预加载连接相关的json资源
 */
public class MemInfoLoader extends Thread {

    public static volatile boolean running;
    public WeakReference<Context> contextRef;

    @Override
    public void run() {
        // Default of 1<<21 kB (2 GiB) is kept when the file can't be read, so preloading still
        // happens.
        long memTotal = (1 << 21);
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/meminfo"), 2048);
            String memLine = bufferedReader.readLine();
            // For a line "MemTotal:  3882164 kB", stripping non-digits leaves 3882164.
            memLine = memLine.substring(memLine.indexOf("MemTotal:"));
            bufferedReader.close();
            memTotal = Integer.parseInt(memLine.replaceAll("\\D+", ""));// kB
            // Stored only when reading and parsing succeed.
            AppDataStore.getInstance().memTotal = memTotal;
        } catch (IOException e) {
        }
        if (memTotal > (1 << 20)) {// 1G RAM
            AppDataStore dataStore = AppDataStore.getInstance();
            if (dataStore.results == null) {
                dataStore.results = new HashMap<>();
            }
            Map<String, LottieResult> results = dataStore.results;
            try {
                // 提前载入，确保下次有结果
                if (hasContext() && !results.containsKey("connect_succ_momemt")) {
                    results.put("connect_succ_momemt", ConnectCache.JsonLoader.loadResult(contextRef.get(), "thunder_connect_succ_momemt.json"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // 提前载入，确保下次有结果
                if (hasContext() && !results.containsKey("connect_result")) {
                    results.put("connect_result", ConnectCache.JsonLoader.loadResult(contextRef.get(), "thunder_connect_result.json"));
                }
                // Sent even when connect_result was already cached, but skipped if that load
                // throws.
                sendFinishBroadcast(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // 提前载入，确保下次有结果
                if (hasContext() && !results.containsKey("connecting")) {
                    results.put("connecting", ConnectCache.JsonLoader.loadResult(contextRef.get(), "thunder_connecting.json"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reset only inside the preload branch, just before the final broadcast.
            running = false;
            sendFinishBroadcast(-1);
        }
    }

    public MemInfoLoader(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public final void sendFinishBroadcast(int finish) {
        // No-op once the context has been collected.
        if (!(contextRef != null && contextRef.get() != null)) {
            return;
        }
        // The action is this class's fully qualified name, so receivers must register for that
        // exact string.
        Intent intent = new Intent(MemInfoLoader.class.getName());
        intent.putExtra("finish", finish);
        try {
            contextRef.get().sendBroadcast(intent);
        } catch (Exception ignore) {

        }
    }

    public final boolean hasContext() {
        return contextRef != null && contextRef.get() != null;
    }

    @Override
    public synchronized void start() {
        // The static flag allows only one loader to run at a time across instances.
        if (!running) {
            running = true;
            super.start();
        }
    }
}
