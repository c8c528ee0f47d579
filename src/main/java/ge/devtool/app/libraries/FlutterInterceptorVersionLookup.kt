/*
 * Fetches the latest devscenario_httpinterceptor version from the pub.dev package API, giving null
 * when the request fails or isn't 200.
 */
package ge.devtool.app.libraries

import kotlinx.coroutines.CoroutineScope

internal class FlutterInterceptorVersionLookup : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? =
        LibraryVersionLookup.pubDevLatestVersion("devscenario_httpinterceptor")
}
