// Stand-in for Firebase's LibraryVersionComponent: only its VersionExtractor interface.
package com.google.firebase.platforminfo

object LibraryVersionComponent {
    interface VersionExtractor<T> {
        fun extract(context: T): String
    }
}
