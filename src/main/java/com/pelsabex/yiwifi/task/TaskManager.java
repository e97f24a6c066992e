/*
 * Starts, cancels and finishes delayed tasks keyed by an int id, keeping the running DelayTask for
 * each id in the entries map of the CacheManager instance for the context.
 */
package com.pelsabex.yiwifi.task;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.yiwifi.CacheManager;

import java.util.Map;

public class TaskManager {

    public static void startDelayedTask(Context context, int id, int delay, Handler handler) {
        DelayTask task = new DelayTask(delay);
        task.setListener(new TaskFinishListener(context, id, handler));
        task.execute(new Void[0]);

        Map<Integer, DelayTask> tasks = CacheManager.getInstance(context).entries;
        // If the id is already registered the earlier task stays in the map, so cancelTask would
        // stop that one while this new task still fires.
        if (tasks.get(id) == null) {
            tasks.put(id, task);
        }
    }

    public static boolean cancelTask(Context context, int id) {
        Map<Integer, DelayTask> tasks = CacheManager.getInstance(context).entries;
        DelayTask task = tasks.get(id);
        CacheManager.getInstance(context).entries.remove(id);
        if (task != null) {
            task.cancel(true);
            return true;
        }
        return false;
    }

    public static void finishTask(Context context, int id, Handler handler){
        CacheManager.getInstance(context).entries.remove(id);
        handler.sendEmptyMessage(id);
    }
}
