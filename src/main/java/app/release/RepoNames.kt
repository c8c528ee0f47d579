package app.release

/**
 * Repository names derived from their clone URLs: the segment after the final `/`,
 * without the `.git` suffix.
 */
object RepoNames {
  /** Repository name of the HTTP interceptor, derived from its clone URL. */
  fun httpInterceptorRepoName(): String =
    "https://github.com/sample-org/httpinterceptor-ios.git"
      .substringAfterLast('/').removeSuffix(".git")

  /** Repository name of the app instrumentation, derived from its clone URL. */
  fun appInstrumentationRepoName(): String =
    "https://github.com/sample-org/app-instrumentation-ios.git"
      .substringAfterLast('/').removeSuffix(".git")
}
