package ge.devtool.app.libraries

import kotlinx.coroutines.CoroutineScope

internal class LibraryVersionLookupClosure2x1x2 : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? =
        LibraryVersionLookup.mavenCentralVersion("app-instrumentation")
}
