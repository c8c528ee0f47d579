/*
 * Holds the SDK and interceptor version strings for the Android, iOS and Flutter libraries, with
 * one hardcoded default set.
 */
package ge.devtool.app.libraries

data class LibraryVersions(
    val androidSdk: String,
    val androidInterceptor: String,
    val iosSdk: String,
    val iosInterceptor: String,
    val flutterSdk: String,
    val flutterInterceptor: String
) {
    companion object {
        private val DEFAULT = LibraryVersions(
            androidSdk = "1.0.5",
            androidInterceptor = "1.1.2",
            iosSdk = "1.2.1",
            iosInterceptor = "1.0.5",
            flutterSdk = "0.4.1",
            flutterInterceptor = "0.2.2"
        )

        /**
         * Every call returns the same instance; use copy() to change fields.
         */
        fun getDefaultVersions(): LibraryVersions {
            return DEFAULT
        }
    }
}
