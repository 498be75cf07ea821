/*
 * Base Disposable whose onDispose hook runs at most once and always on the Android main thread.
 * compareAndSet lets only the first dispose call through, even when several threads call it. That
 * call runs onDispose at once if it is already on the main looper, and otherwise posts it there
 * through AndroidSchedulers.
 */
package io.reactivex.android;

import android.os.Looper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MainThreadDisposable implements Disposable {

   private final AtomicBoolean disposed = new AtomicBoolean();

   public final boolean isDisposed() {
      return this.disposed.get();
   }

   protected abstract void onDispose();

   public final void dispose() {
      if(this.disposed.compareAndSet(false, true)) {
         if(Looper.myLooper() == Looper.getMainLooper()) {
            this.onDispose();
         } else {
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
               public void run() {
                  MainThreadDisposable.this.onDispose();
               }
            });
         }
      }

   }
}
