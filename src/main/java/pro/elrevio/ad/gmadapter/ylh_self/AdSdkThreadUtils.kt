/*
 * Sends work either to the main looper through a shared, replaceable handler or to one lazily
 * created background thread that runs queued tasks one at a time, in submission order.
 */
package pro.elrevio.ad.gmadapter.ylh_self

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object AdSdkThreadUtils {

    /**
     * 主线程Handler
     */
    var mainHandler: Handler = Handler(Looper.getMainLooper())

    private val mThreadPoolExecutor by lazy {
        // One core thread, one maximum thread and an unbounded queue mean tasks never overlap; the
        // keep-alive does not retire the core thread.
        ThreadPoolExecutor(
            1, 1, 30L, TimeUnit.SECONDS,
            LinkedBlockingQueue()
        )
    }

    fun runOnUIThread(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    fun runOnThreadPool(runnable: Runnable?) {
        mThreadPoolExecutor.execute(runnable)
    }

    fun <T> runOnThreadPool(callable: Callable<T>): Future<T> {
        // An exception thrown by the callable reaches callers only through Future.get, as
        // ExecutionException.
        return mThreadPoolExecutor.submit(callable)
    }
}
