/*
 * Collects image URIs into the images list from two routes. On Android S and later, a
 * receive-content listener passes each clip to takeImages. On Android N_MR1 and later, the input
 * connection declares image types and hands a keyboard's commitContent to SwitchingHandler kind 0.
 * takeImages is the only shown code that appends to images, and it accepts a clip whole or not at
 * all.
 */
package widget

import android.content.ClipData
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.view.inputmethod.InputContentInfo
import android.widget.EditText
import app.dispatch.SwitchingHandler
import input.InputConnectionInfo
import input.InputContentSource

// An EditText that takes images the keyboard commits; the platform's own receiver turns down
// content from an input method.
class EditTextView(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {
    // Image URIs taken so far, in order.
    val images = ArrayList<Uri>()

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A null return tells the platform the whole payload was used. Returning the payload
            // unchanged hands it back to default handling, so a rejected clip is not lost.
            setOnReceiveContentListener(arrayOf("image/*")) { _, payload -> if (takeImages(payload.clip)) null else payload }
        }
    }

    // Takes the clip only when it is images and every item has a URI.
    fun takeImages(clip: ClipData): Boolean {
        // mapNotNull drops items without a URI, so a size below itemCount means at least one item
        // has none. For example, three items where one is text only gives 2 against 3, and the
        // clip is refused before anything is added. An empty clip with an image type passes, adds
        // nothing and returns true.
        val uris = (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri }
        if (!clip.description.hasMimeType("image/*") || uris.size != clip.itemCount) return false
        images.addAll(uris)
        return true
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs)
        // With no connection, or below N_MR1, the plain connection is returned and no image route
        // is set up.
        if (connection == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return connection
        outAttrs.contentMimeTypes = arrayOf("image/*")
        // One handler is made per connection and shared by every commitContent call on it.
        val handler = SwitchingHandler(this, 0)
        return object : InputConnectionWrapper(connection, false) {
            // Only commitContent is intercepted; every other call goes straight to the wrapped
            // connection.
            override fun commitContent(info: InputContentInfo, flags: Int, opts: Bundle?) =
                handler.commitContent(InputConnectionInfo(InputContentSource(info)), flags, opts)
        }
    }
}
