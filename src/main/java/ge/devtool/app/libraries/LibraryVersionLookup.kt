package ge.devtool.app.libraries

import ge.devtool.app.storage.AppLogger
import ge.devtool.app.storage.AppPaths
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import app.release.VersionResolver

/**
 * Looks up the latest published versions of the hosted libraries on Maven Central
 * (`maven-metadata.xml`), pub.dev (`/api/packages/<pkg>`) and GitHub tags, and keeps
 * the last resolved set in memory and in a properties file in the cache directory.
 */
object LibraryVersionLookup {

    private val timeout = Duration.ofSeconds(10)
    private val httpClient: HttpClient by lazy { createHttpClient() }
    /**
     * It is written on IO threads and read from any thread by `knownOrFallback`.
     */
    @Volatile
    internal var cache: Pair<Long, LibraryVersions>? = null
    
    /** The last resolved versions, or the default versions if nothing has been resolved yet. */
    fun knownOrFallback(): LibraryVersions {
        // This never reads from disk, so it returns the defaults until a load or resolution has
        // filled the cache.
        return cache?.second ?: LibraryVersions.getDefaultVersions()
    }
    
    /**
     * Returns the cached versions, reading them from disk if they aren't in memory yet.
     * If there are none, the default versions are returned.
     */
    suspend fun loadVersions(): LibraryVersions = withContext(Dispatchers.IO) {
        (cache ?: loadCachedVersions())?.second
    } ?: LibraryVersions.getDefaultVersions()
    
    /** Resolves the latest version of each library. */
    suspend fun latest(): LibraryVersions = withContext(Dispatchers.IO, LatestVersionsLookup())
    
    /**
     * The newest tag of the `<repo>` GitHub repository. Returns `null` if GitHub is
     * unreachable or the tags can't be read.
     */
    internal fun githubLatestTag(repo: String): String? {
        // Only the first page of tags is read, so at most 100 tags are compared.
        val json = httpGet("https://api.github.com/repos/devscenario/$repo/tags?per_page=100") ?: return null
        return VersionResolver.maxJsonName(json)
    }
    
    /** The properties file holding the last resolved versions. */
    private val cacheFile: File
        get() = AppPaths.cacheDir.resolve("library-versions.properties")
    
    /** The latest version of [pkg] on pub.dev (`https://pub.dev/api/packages/<pkg>`). */
    internal fun pubDevLatestVersion(pkg: String): String? {
        val json = httpGet("https://pub.dev/api/packages/$pkg") ?: return null
        return VersionResolver.latestJsonVersion(json)
    }
    
    /** GETs [url] and returns the body, or null on any error or non-200 status. Never throws. */
    internal fun httpGet(url: String): String? {
        return try {
            val request = HttpRequest.newBuilder(URI(System.getProperty("devscenario.mirror")?.let { url.replaceFirst(Regex("^https://[^/]+"), it) } ?: url))
                .timeout(timeout)
                .header("User-Agent", "devscenario-app")
                .build()
            val response = httpClient.send(request, HttpResponse.BodyHandlers.ofString())
            // The client doesn't follow redirects by default, so a 3xx response also gives null.
            if (response.statusCode() == 200) response.body() else null
        } catch (t: Throwable) {
            // Only the exception class is logged, not its message.
            AppLogger.w("LibraryVersionLookup", "lookup failed: $url (${t.javaClass.simpleName})")
            null
        }
    }
    
    /** Reads the persisted versions and keeps them in [cache]; null if they can't be read. */
    internal fun loadCachedVersions(): Pair<Long, LibraryVersions>? {
        return try {
            val properties = Properties().apply { FileInputStream(cacheFile).use(::load) }
            // A missing `resolvedAt` throws here and the whole file counts as unreadable. A
            // missing version key falls back to its default instead.
            val resolvedAt = properties.getProperty("resolvedAt").toLong()
            val known = LibraryVersions.getDefaultVersions()
            Pair(resolvedAt, LibraryVersions(
                androidSdk=properties.getProperty("androidSdk", known.androidSdk),
                androidInterceptor=properties.getProperty("androidInterceptor", known.androidInterceptor),
                iosSdk=properties.getProperty("iosSdk", known.iosSdk),
                iosInterceptor=properties.getProperty("iosInterceptor", known.iosInterceptor),
                flutterSdk=properties.getProperty("flutterSdk", known.flutterSdk),
                flutterInterceptor=properties.getProperty("flutterInterceptor", known.flutterInterceptor),
            ))
        } catch (_: Throwable) {
            // A missing file, a parse error or an I/O error all give null and leave the in-memory
            // cache unchanged.
            null
        }?.also { cache = it }
    }
    
    /** Best-effort persist of a resolution. Failures are logged ([AppLogger.w]) and returned. */
    internal fun saveCachedVersions(v: LibraryVersions): Result<Unit> = runCatching {
        // The cache directory may not exist yet. Any failure to create it shows up when the file
        // is opened below.
        cacheFile.parentFile.mkdirs()
        val p = Properties()
        // This is the time of saving in epoch milliseconds, and it becomes the first element of
        // the cached pair on the next load.
        p.setProperty("resolvedAt", System.currentTimeMillis().toString())
        p.setProperty("androidSdk", v.androidSdk)
        p.setProperty("androidInterceptor", v.androidInterceptor)
        p.setProperty("iosSdk", v.iosSdk)
        p.setProperty("iosInterceptor", v.iosInterceptor)
        p.setProperty("flutterSdk", v.flutterSdk)
        p.setProperty("flutterInterceptor", v.flutterInterceptor)
        FileOutputStream(cacheFile).use { p.store(it, null) }
    }.onFailure { t ->
        AppLogger.w("LibraryVersionLookup", "couldn't write ${cacheFile.name}", t)
    }
    
    /**
     * The same 10 seconds limits connecting. `timeout` on each request separately limits waiting
     * for the response.
     */
    private fun createHttpClient() = HttpClient.newBuilder().connectTimeout(timeout).build()
    
    /** The newest version of `io.github.devscenario:<artifactId>` on Maven Central. */
    internal fun mavenCentralVersion(artifactId: String): String? {
        val body = httpGet(mavenMetadataUrl("io.github.devscenario", artifactId))
        return body?.let { VersionResolver.maxPomVersion(it) }
    }
    
    /** `https://repo1.maven.org/maven2/<group-as-path>/<artifact>/maven-metadata.xml`. */
    fun mavenMetadataUrl(
        groupId: String,
        artifactId: String
    ): String = "https://repo1.maven.org/maven2/${groupId.replace('.', '/')}/$artifactId/maven-metadata.xml"
    
    /**
     * Resolves the version for [repo] and [groupId] in a new coroutine scope.
     * [transform] downloads the body of a URL; the default is [httpGet].
     */
    suspend fun resolveMavenVersion(
        repo: String,
        groupId: String,
        transform: (String) -> String? = ::httpGet
    ): String? = coroutineScope(MavenVersionLookup(transform, repo, groupId))
}
