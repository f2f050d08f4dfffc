/*
 * Kind 0 turns a PackageMatcher into a scorer that gives 1 only to a candidate whose name matches
 * and that is both compatible and supported, and 0 otherwise.
 */
package resolver

import app.dispatch.SwitchingHandler
import org.junit.Assert.assertEquals
import org.junit.Test

class ScorerTest {
    /**
     * The candidate returns fixed answers, so each assertion isolates the name, compatibility or
     * support.
     */
    private fun candidate(name: String, compatible: Boolean = true, supported: Boolean = true) = object : PackageNames {
        override val packageName = name
        override fun isCompatible(matcher: PackageMatcher, strict: Boolean) = compatible
        override fun isSupported(matcher: PackageMatcher) = supported
    }

    @Test
    fun scoresOnlyAMatchingFittingCandidate() {
        val scorer = SwitchingHandler(PackageMatcher("com.example:sync"), 0)
        assertEquals(1, scorer.score(candidate("com.example:sync")))
        // A candidate named without the ":sync" part still scores 1 against "com.example:sync".
        assertEquals(1, scorer.score(candidate("com.example")))
        assertEquals(0, scorer.score(candidate("com.other")))
        // A name match alone scores 0.
        assertEquals(0, scorer.score(candidate("com.example", compatible = false)))
        // A supported check that fails also drops the score to 0.
        assertEquals(0, scorer.score(candidate("com.example", supported = false)))
    }
}
