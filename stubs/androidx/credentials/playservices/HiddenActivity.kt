// Stand-in for androidx.credentials' HiddenActivity: only its nested c, read as a bare expression.
package androidx.credentials.playservices

class HiddenActivity {
    object c
}
