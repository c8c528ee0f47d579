/*
 * Checks the two repository names that RepoNames returns, each compared with a fixed expected
 * string.
 */
package app.release

import kotlin.test.Test
import kotlin.test.assertEquals

class RepoNamesTest {

  @Test
  fun namesFromCloneUrls() {
    assertEquals("httpinterceptor-ios", RepoNames.httpInterceptorRepoName())
    assertEquals("app-instrumentation-ios", RepoNames.appInstrumentationRepoName())
  }
}
