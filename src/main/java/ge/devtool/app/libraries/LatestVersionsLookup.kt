/*
 * Returns the latest versions of six libraries, serving the cached result while it is under six
 * hours old. Otherwise it looks all six up concurrently and fills any failed lookup from the
 * expired cache or the defaults. It then stores the timestamped result in LibraryVersionLookup's
 * memory cache and on disk.
 */
package ge.devtool.app.libraries

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000.
 */
private const val CACHE_TTL_MS = 6L * 60 * 60 * 1000 // 6 hours

internal class LatestVersionsLookup : suspend (CoroutineScope) -> LibraryVersions {

    override suspend fun invoke(scope: CoroutineScope): LibraryVersions {
        // Memory cache, else disk cache — read it (even if expired) so we always have a fallback
        val cached = LibraryVersionLookup.cache ?: LibraryVersionLookup.loadCachedVersions()
        // cached.first is the save time, so an entry saved 5 hours ago is returned, while one
        // saved 7 hours ago falls through and serves only as a fallback.
        if (cached != null && System.currentTimeMillis() - cached.first < CACHE_TTL_MS) {
            return cached.second
        }

        // Start with last known versions (expired cache) or defaults as fallback
        val fallback = cached?.second ?: LibraryVersions.getDefaultVersions()

        // Look up all versions concurrently
        val versions = coroutineScope {
            val dAndroidSdk = async(block = AndroidSdkVersionLookup())
            val dAndroidInterceptor = async(block = AndroidInterceptorVersionLookup())
            val dIosSdk = async { LibraryVersionLookup.githubLatestTag("app-instrumentation-ios") }
            val dIosInterceptor = async { LibraryVersionLookup.githubLatestTag("httpinterceptor-ios") }
            val dFlutterSdk = async(block = FlutterSdkVersionLookup())
            val dFlutterInterceptor = async(block = FlutterInterceptorVersionLookup())

            // A null result from any lookup takes that field from the fallback, so one failing
            // source doesn't discard the others.
            LibraryVersions(
                androidSdk = dAndroidSdk.await() ?: fallback.androidSdk,
                androidInterceptor = dAndroidInterceptor.await() ?: fallback.androidInterceptor,
                iosSdk = dIosSdk.await() ?: fallback.iosSdk,
                iosInterceptor = dIosInterceptor.await() ?: fallback.iosInterceptor,
                flutterSdk = dFlutterSdk.await() ?: fallback.flutterSdk,
                flutterInterceptor = dFlutterInterceptor.await() ?: fallback.flutterInterceptor
            )
        }

        // Cache in memory and on disk
        LibraryVersionLookup.cache = System.currentTimeMillis() to versions
        LibraryVersionLookup.saveCachedVersions(versions)
        return versions
    }
}
