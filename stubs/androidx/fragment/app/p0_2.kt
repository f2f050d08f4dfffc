// Stand-in for androidx.fragment's FragmentActivity.
package androidx.fragment.app

/**
 * Unlike androidx's FragmentActivity, this is a bare Activity with no fragment support.
 */
class p0_2 : android.app.Activity()
