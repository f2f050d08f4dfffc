// Stand-in for Firebase's ImmutableSortedMap.Builder: its KeyTranslator interface and the
// identity translator.
package com.google.firebase.database.collection

object ImmutableSortedMap {
    object Builder {
        interface KeyTranslator<C, D> {
            fun translate(key: C): D
        }

        fun <K> a(key: K) = key
    }
}
