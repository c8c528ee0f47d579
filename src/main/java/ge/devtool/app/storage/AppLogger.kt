package ge.devtool.app.storage

/** The app's log, on standard error. */
object AppLogger {

    /** Logs a warning with its [tag], and the stack trace of [throwable] if there is one. */
    fun w(tag: String, message: String, throwable: Throwable? = null) {
        System.err.println("W/$tag: $message")
        // The stack trace also goes to standard error, after the tagged line.
        throwable?.printStackTrace()
    }
}
