/*
 * Checks how VersionResolver reads registry answers: the highest version in POM and JSON tag
 * lists, pub.dev's latest version, and the lower of two optional versions.
 */
package app.release

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class VersionResolverTest {

  @Test
  fun newestVersionInNumericOrderIgnoringOtherShapes() {
    // 0.0.10 must beat 0.0.9 by numeric order, and 1.0.0-rc1 and v2.0.0 must be skipped.
    val pom = "<version>0.0.9</version><version>0.0.10</version><version>1.0.0-rc1</version><version>v2.0.0</version>"
    assertEquals("0.0.10", VersionResolver.maxPomVersion(pom))
    assertEquals("1.10.0", VersionResolver.maxJsonName("""[{"name": "1.9.3"}, {"name":"1.10.0"}, {"name": "2.0"}]"""))
    // A two-part version such as 1.0 is not counted, so nothing is found.
    assertNull(VersionResolver.maxPomVersion("<version>1.0</version>"))
    assertNull(VersionResolver.maxJsonName("[]"))
  }

  @Test
  fun pubDevLatestVersion() {
    assertEquals("0.5.0", VersionResolver.latestJsonVersion("""{"version": "9.9.9", "latest": {"version": "0.5.0"}}"""))
    // Only the nested latest.version counts; a top-level version alone gives null.
    assertNull(VersionResolver.latestJsonVersion("""{"version": "0.5.0"}"""))
  }

  @Test
  fun minVersionWithEitherSideNull() {
    assertEquals("1.9.0", VersionResolver.minVersion("1.10.0", "1.9.0"))
    assertEquals("1.10.0", VersionResolver.minVersion(null, "1.10.0"))
    assertEquals("1.10.0", VersionResolver.minVersion("1.10.0", null))
    assertNull(VersionResolver.minVersion(null, null))
  }
}
