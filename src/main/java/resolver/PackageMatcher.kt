/*
 * Holds the name a lookup matches against, plus an empty request type.
 */
package resolver

// A package sought by name; the name may be a process name ("package:process").
class PackageMatcher(val packageName: String)

class ResolverRequest
