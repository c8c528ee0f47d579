/*
 * Tests LibraryVersionLookup with user.home pointed at a fresh temporary directory, and, where
 * needed, a local HTTP server on loopback that serves fixed registry answers by path. setUp and
 * tearDown swap user.home and reset the lookup's cache property, so no test sees another's cache
 * file or in-memory result. serve() sets the devscenario.mirror property to the server's address,
 * and the expected versions show the lookups read from there. Cases cover the Maven
 * library-versus-marker rule, default fallback, saved versions, an unreadable cache file, and
 * fresh and stale caches.
 */
package ge.devtool.app.libraries

import com.sun.net.httpserver.HttpServer
import ge.devtool.app.storage.AppPaths
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class LibraryVersionLookupTest {

    /**
     * Read when the test object is built, before setUp replaces it, so tearDown can restore it.
     */
    private val home = System.getProperty("user.home")
    /**
     * Versions the cache tests save and then expect back unchanged.
     */
    private val saved = LibraryVersions("2.0.0", "2.1.0", "2.2.0", "2.3.0", "2.4.0", "2.5.0")
    /**
     * A getter, so it follows the user.home that setUp changes for each test.
     */
    private val cacheFile get() = AppPaths.cacheDir.resolve("library-versions.properties")

    /** What the registry answers, by path; pub.dev's `devscenario_httpinterceptor` answers 404. */
    private val documents = mapOf(
        "/maven2/io/github/devscenario/app-instrumentation/maven-metadata.xml" to "<version>1.0.9</version><version>1.0.10</version>",
        "/maven2/io/github/devscenario/httpinterceptor/maven-metadata.xml" to "<version>1.3.0</version>",
        "/maven2/io/github/devscenario/httpinterceptor/auto/io.github.devscenario.httpinterceptor.auto.gradle.plugin/maven-metadata.xml" to "<version>1.2.0</version>",
        "/repos/devscenario/app-instrumentation-ios/tags" to """[{"name": "1.3.0"}, {"name": "1.2.1"}]""",
        "/repos/devscenario/httpinterceptor-ios/tags" to """[{"name": "1.0.6"}]""",
        "/api/packages/devscenario_app_instrumentation" to """{"latest": {"version": "0.5.0"}}""",
    )

    /** Starts the registry on a free loopback port and points the lookups at it. */
    private fun serve(): HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val body = documents[exchange.requestURI.path]?.toByteArray()
            // Unknown paths answer 404 with length -1, meaning no body; known paths send their
            // bytes with the exact length.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let(exchange.responseBody::write)
            exchange.close()
        }
        start()
        // Port 0 asked for any free port; the real one is read from address once the server is
        // bound.
        System.setProperty("devscenario.mirror", "http://127.0.0.1:${address.port}")
    }

    @BeforeTest
    fun setUp() {
        System.setProperty("user.home", createTempDirectory().toString())
        // Resets the lookup's cache property so a result from an earlier test cannot answer this
        // one.
        LibraryVersionLookup.cache = null
    }

    @AfterTest
    fun tearDown() {
        System.setProperty("user.home", home)
        System.clearProperty("devscenario.mirror")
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
        // With both documents the lower wins: marker 1.9.0 against library 1.10.0 gives 1.9.0, by
        // numeric order.
        assertEquals("1.9.0", LibraryVersionLookup.resolveMavenVersion("httpinterceptor", group, bodies::get))
        // Without the marker document the library's highest, 1.10.0, is used alone.
        assertEquals("1.10.0", LibraryVersionLookup.resolveMavenVersion("httpinterceptor", group, (bodies - marker)::get))
    }

    @Test
    fun loadVersionsFallsBackToDefaultsThenGivesTheSavedValues() = runBlocking {
        // The temporary home has no cache file yet, so both calls give the defaults.
        assertEquals(LibraryVersions.getDefaultVersions(), LibraryVersionLookup.loadVersions())
        assertEquals(LibraryVersions.getDefaultVersions(), LibraryVersionLookup.knownOrFallback())

        LibraryVersionLookup.saveCachedVersions(saved).getOrThrow()
        // Cleared after saving so the next load has no in-memory result to fall back on.
        LibraryVersionLookup.cache = null
        assertEquals(saved, LibraryVersionLookup.loadVersions())
        assertEquals(saved, LibraryVersionLookup.knownOrFallback())
    }

    @Test
    fun unreadableCacheFileGivesTheDefaults() = runBlocking {
        cacheFile.parentFile.mkdirs()
        // A file holding only an unparseable resolvedAt must still give the defaults.
        cacheFile.writeText("resolvedAt=yesterday\n")
        assertEquals(LibraryVersions.getDefaultVersions(), LibraryVersionLookup.loadVersions())
    }

    @Test
    fun latestLooksUpAllSixAndWritesTheCache() = runBlocking {
        val server = serve()
        try {
            val defaults = LibraryVersions.getDefaultVersions()
            // 1.0.10 beats 1.0.9; 1.2.0 is the lower of library 1.3.0 and marker 1.2.0; pub.dev's
            // 404 leaves the last field at its default.
            assertEquals(LibraryVersions("1.0.10", "1.2.0", "1.3.0", "1.0.6", "0.5.0", defaults.flutterInterceptor), LibraryVersionLookup.latest())
            assertTrue(cacheFile.isFile)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun latestAnswersFromAFreshCacheAndKeepsAStaleOneWhenUnreachable() = runBlocking {
        val server = serve()
        LibraryVersionLookup.saveCachedVersions(saved).getOrThrow()
        // Saved just now, the cache counts as fresh, so latest returns the saved versions.
        assertEquals(saved, LibraryVersionLookup.latest())
        server.stop(0)

        // resolvedAt=0 makes the saved entry as old as possible, while the server is already
        // stopped.
        cacheFile.writeText(cacheFile.readText().replace(Regex("resolvedAt=\\d+"), "resolvedAt=0"))
        LibraryVersionLookup.cache = null
        // Even though stale, the saved versions come back when the registry cannot be reached.
        assertEquals(saved, LibraryVersionLookup.latest())
    }
}
