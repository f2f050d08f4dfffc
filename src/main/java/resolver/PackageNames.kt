/*
 * Defines package candidates, a helper for process names and a scorer.
 */
package resolver

// A candidate for a PackageMatcher: it says itself whether it fits.
interface PackageNames {
    val packageName: String

    fun isCompatible(matcher: PackageMatcher, strict: Boolean): Boolean

    fun isSupported(matcher: PackageMatcher): Boolean
}

/**
 * getPackageName cuts at the first colon: app:worker gives app, and a name without a colon comes
 * back unchanged.
 */
object PackageNameUtils {
    // The package that owns the matcher's name when that name is a process name.
    @JvmStatic
    fun getPackageName(matcher: PackageMatcher): String = matcher.packageName.substringBefore(':')
}

interface Scorer {
    fun score(candidate: Any?): Int
}
