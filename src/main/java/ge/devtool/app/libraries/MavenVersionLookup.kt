/*
 * Resolves one version string from a Maven artifact lookup and a Gradle plugin lookup. Both
 * lookups share the injected fetch function, and the class runs when invoked with a
 * CoroutineScope.
 */
package ge.devtool.app.libraries

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import app.release.VersionResolver

internal class MavenVersionLookup(
    private val fetch: (String) -> String?,
    private val artifactId: String,
    private val pluginId: String
) : suspend (CoroutineScope) -> String? {
    // Looks up both libraries concurrently, then combines the two results.
    override suspend fun invoke(scope: CoroutineScope): String? {
        val artifactDeferred = scope.async(block = MavenArtifactVersionLookup(fetch, artifactId))
        val pluginDeferred = scope.async(block = GradlePluginVersionLookup(fetch, pluginId))
        // Either awaited result may be null; VersionResolver.minVersion decides how to combine
        // them.
        return VersionResolver.minVersion(artifactDeferred.await(), pluginDeferred.await())
    }
}
