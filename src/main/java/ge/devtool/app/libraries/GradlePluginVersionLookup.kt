package ge.devtool.app.libraries

import app.release.VersionResolver
import kotlinx.coroutines.CoroutineScope

internal class GradlePluginVersionLookup(
    private val fetch: (String) -> String?,
    private val pluginId: String
) : suspend (CoroutineScope) -> String? {

    /**
     * A failed fetch yields null instead of throwing.
     */
    override suspend fun invoke(scope: CoroutineScope): String? {
        // Gradle plugin marker: group is the plugin id, artifact is "<id>.gradle.plugin"
        val xml = fetch(LibraryVersionLookup.mavenMetadataUrl(pluginId, "$pluginId.gradle.plugin")) ?: return null
        // Only three-part numeric versions count; if none is found, the result is null.
        return VersionResolver.maxPomVersion(xml)
    }
}
