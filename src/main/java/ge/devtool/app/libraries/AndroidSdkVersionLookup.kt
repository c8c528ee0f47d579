/*
 * Returns the newest io.github.devscenario:app-instrumentation version from Maven Central
 * metadata, or null when the metadata can't be fetched.
 */
package ge.devtool.app.libraries

import kotlinx.coroutines.CoroutineScope

internal class AndroidSdkVersionLookup : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? =
        LibraryVersionLookup.mavenCentralVersion("app-instrumentation")
}
