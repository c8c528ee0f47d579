/*
 * Resolves a version for the httpinterceptor repo and its group id through resolveMavenVersion,
 * which downloads with httpGet by default.
 */
package ge.devtool.app.libraries

import kotlinx.coroutines.CoroutineScope

internal class AndroidInterceptorVersionLookup : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? =
        LibraryVersionLookup.resolveMavenVersion("httpinterceptor", "io.github.devscenario.httpinterceptor.auto")
}
