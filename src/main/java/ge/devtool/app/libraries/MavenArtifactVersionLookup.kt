/*
 * Finds an artifact's newest version under the io.github.devscenario group from its Maven metadata
 * XML.
 */
package ge.devtool.app.libraries

import app.release.VersionResolver
import kotlinx.coroutines.CoroutineScope

internal class MavenArtifactVersionLookup(
    private val fetch: (String) -> String?,
    private val artifactId: String
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        // A null fetch result returns null before any parsing.
        val xml = fetch(LibraryVersionLookup.mavenMetadataUrl("io.github.devscenario", artifactId)) ?: return null
        return VersionResolver.maxPomVersion(xml)
    }
}
