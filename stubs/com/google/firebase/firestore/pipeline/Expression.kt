// Stand-in for Firestore's pipeline Expression: comparisons build the expression's text.
package com.google.firebase.firestore.pipeline

class Expression(private val text: String) {
    override fun toString() = text

    companion object {
        fun greaterThan(left: Expression?, right: Any?) = Expression("$left > $right")

        fun lessThan(left: Expression?, right: Any?) = Expression("$left < $right")
    }
}
