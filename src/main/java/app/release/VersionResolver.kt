package app.release

/**
 * Resolves the newest `MAJOR.MINOR.PATCH` out of version sources. Pure and free of I/O:
 * callers supply the source text; this extracts the versions and compares them
 * numerically (never lexicographically — `0.0.10` sorts above `0.0.9`).
 *
 * Every accepted version must match `MAJOR.MINOR.PATCH` exactly; anything else,
 * including versions with pre-release suffixes, is ignored.
 */
object VersionResolver {

  /** Largest `MAJOR.MINOR.PATCH` across the source versions, or null if none. */
  fun maxVersion(versions: Sequence<String>): String? =
    versions
      .filter { it.isSemanticVersion() }
      .maxWithOrNull(
        compareBy(
          { it.versionComponent(0) },
          { it.versionComponent(1) },
          { it.versionComponent(2) },
        ),
      )

  /** Largest `MAJOR.MINOR.PATCH` among the `"name"` values of a JSON body. */
  fun maxJsonName(json: String): String? =
    maxVersion(namePattern.findAll(json).map { it.groupValues[1] })

  /** Largest `MAJOR.MINOR.PATCH` among the `<version>` tags of a `pom.xml`. */
  fun maxPomVersion(pom: String): String? =
    maxVersion(versionPattern.findAll(pom).map { it.groupValues[1] })

  /**
   * The first `"version"` value after the `"latest"` key in a JSON body,
   * or null if the key or a SemVer-shaped version is absent.
   */
  fun latestJsonVersion(json: String): String? {
    val start = json.indexOf("\"latest\"")
    if (start < 0) return null
    // Searching from the "latest" key skips any earlier "version" entries. The first one after it
    // wins, even if it sits outside that object.
    val version = Regex(""""version"\s*:\s*"([^"]+)"""").find(json, start)?.groupValues?.get(1)
    // If the first match is not SemVer, the result is null and later matches are not tried.
    return version?.takeIf(SEMVER::matches)
  }

  /** The lower of two optional SemVer strings, or whichever single side is present. */
  fun minVersion(a: String?, b: String?): String? = when {
    a == null -> b
    b == null -> a
    else -> listOf(a, b).minWith(compareBy({ it.versionComponent(0) }, { it.versionComponent(1) }, { it.versionComponent(2) }))
  }

  /**
   * Only called on strings that passed SEMVER, so indices 0 to 2 exist and each part is all
   * digits.
   */
  private fun String.versionComponent(index: Int): Int = split('.')[index].toInt()

  private fun String.isSemanticVersion(): Boolean = SEMVER.matches(this)

  /**
   * matches() requires the whole string to fit, so "1.2.3-beta" or "v1.2.3" is rejected rather
   * than trimmed.
   */
  private val SEMVER = Regex("""\d+\.\d+\.\d+""")
  private val versionPattern = Regex("""<version>([^<]+)</version>""")
  private val namePattern = Regex(""""name"\s*:\s*"([^"]+)"""")
}
