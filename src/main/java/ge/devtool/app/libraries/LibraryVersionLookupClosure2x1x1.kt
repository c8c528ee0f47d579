package ge.devtool.app.libraries

import kotlinx.coroutines.CoroutineScope

internal class LibraryVersionLookupClosure2x1x1 : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? =
        LibraryVersionLookup.resolveMavenVersion("httpinterceptor", "io.github.devscenario.httpinterceptor.auto")
}
