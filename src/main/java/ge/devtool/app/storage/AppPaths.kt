package ge.devtool.app.storage

import java.io.File

/** Where the app keeps its files. */
object AppPaths {

    /** The app's cache directory: `.devscenario/cache` under the `user.home` system property. */
    val cacheDir: File
        get() = File(System.getProperty("user.home"), ".devscenario/cache")
}
