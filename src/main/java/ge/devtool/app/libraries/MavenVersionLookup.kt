package ge.devtool.app.libraries

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import app.release.VersionResolver

internal class MavenVersionLookup(
    private val transform: (String) -> String?,
    private val androidLibrary: String,
    private val iosLibrary: String
) : suspend (CoroutineScope) -> String? {
    // Looks up both libraries concurrently, then combines the two results.
    override suspend fun invoke(scope: CoroutineScope): String? {
        val androidDeferred = scope.async(block = MavenArtifactVersionLookup(transform, androidLibrary))
        val iosDeferred = scope.async(block = GradlePluginVersionLookup(transform, iosLibrary))
        return VersionResolver.minVersion(androidDeferred.await(), iosDeferred.await())
    }
}
