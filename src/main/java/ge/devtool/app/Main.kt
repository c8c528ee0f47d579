package ge.devtool.app

import ge.devtool.app.libraries.LibraryVersionLookup
import kotlinx.coroutines.runBlocking

/** Prints the latest versions of the hosted libraries. */
fun main() = runBlocking {
    // runBlocking keeps the process alive until the lookup completes.
    println(LibraryVersionLookup.latest())
}
