package ge.devtool.app.libraries

import kotlinx.coroutines.CoroutineScope

internal class LibraryVersionLookupClosure2x1x3 : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? =
        LibraryVersionLookup.pubDevLatestVersion("devscenario_httpinterceptor")
}
