/*
 * Publishes the running Application statically for callers that have no Context.
 */
package he.chu.yang

import android.app.Application

/** 应用入口：为不带 Context 的调用方（如 MyModel.save）提供应用上下文。 */
class App : Application() {

    companion object {
        /**
         * Reading this before onCreate assigns it throws, as with any unset lateinit.
         */
        lateinit var instance: App
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
