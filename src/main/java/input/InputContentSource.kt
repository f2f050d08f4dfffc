/*
 * Wraps the platform InputContentInfo, forwarding its description, its content and link URIs and
 * its permission request, and exposes the raw object through unwrap.
 */
package input

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

// The platform's InputContentInfo (API 25+) as commitContent reads it.
class InputContentSource(private val info: InputContentInfo) {
    val description: ClipDescription get() = info.description

    fun getContentUri(): Uri = info.contentUri

    fun getLinkUri(): Uri? = info.linkUri

    fun requestPermission() = info.requestPermission()

    fun unwrap(): Any = info
}
