package ge.devtool.app.libraries

import ge.devtool.app.storage.AppPaths
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking

class LibraryVersionLookupTest {

    private val home = System.getProperty("user.home")
    private val saved = LibraryVersions("2.0.0", "2.1.0", "2.2.0", "2.3.0", "2.4.0", "2.5.0")
    private val cacheFile get() = AppPaths.cacheDir.resolve("library-versions.properties")

    @BeforeTest
    fun setUp() {
        System.setProperty("user.home", createTempDirectory().toString())
        LibraryVersionLookup.cache = null
    }

    @AfterTest
    fun tearDown() {
        System.setProperty("user.home", home)
        LibraryVersionLookup.cache = null
    }

    @Test
    fun resolveMavenVersionTakesTheLowerOfLibraryAndPluginMarker() = runBlocking {
        val group = "io.github.devscenario.httpinterceptor.auto"
        val library = LibraryVersionLookup.mavenMetadataUrl("io.github.devscenario", "httpinterceptor")
        val marker = LibraryVersionLookup.mavenMetadataUrl(group, "$group.gradle.plugin")
        val bodies = mapOf(
            library to "<versions><version>1.3.0</version><version>1.10.0</version></versions>",
            marker to "<versions><version>1.9.0</version></versions>",
        )
        assertEquals("1.9.0", LibraryVersionLookup.resolveMavenVersion("httpinterceptor", group, bodies::get))
        assertEquals("1.10.0", LibraryVersionLookup.resolveMavenVersion("httpinterceptor", group, (bodies - marker)::get))
    }

    @Test
    fun loadVersionsFallsBackToDefaultsThenGivesTheSavedValues() = runBlocking {
        assertEquals(LibraryVersions.getDefaultVersions(), LibraryVersionLookup.loadVersions())
        assertEquals(LibraryVersions.getDefaultVersions(), LibraryVersionLookup.knownOrFallback())

        LibraryVersionLookup.saveCachedVersions(saved).getOrThrow()
        LibraryVersionLookup.cache = null
        assertEquals(saved, LibraryVersionLookup.loadVersions())
        assertEquals(saved, LibraryVersionLookup.knownOrFallback())
    }

    @Test
    fun unreadableCacheFileGivesTheDefaults() = runBlocking {
        cacheFile.parentFile.mkdirs()
        cacheFile.writeText("resolvedAt=yesterday\n")
        assertEquals(LibraryVersions.getDefaultVersions(), LibraryVersionLookup.loadVersions())
    }
}
