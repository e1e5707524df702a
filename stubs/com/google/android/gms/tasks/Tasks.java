// Stand-in for Play services' Tasks API: completed tasks and a timeout on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        source.setException(e);
        return source.getTask();
    }

    public static <TResult> Task<TResult> withTimeout(Task<TResult> task, long timeout, TimeUnit unit) {
        Task<TResult> timed = new Task<>();
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable expire = () -> timed.complete(null, new TimeoutException("Timed out waiting for Task"));
        handler.postDelayed(expire, unit.toMillis(timeout));
        task.addOnCompleteListener(t -> {
            handler.removeCallbacks(expire);
            timed.complete(t.isSuccessful() ? t.getResult() : null, t.getException());
        });
        return timed;
    }
}
