/*
 * Uses EditTextView's input connection as a keyboard would. An image commit is accepted, a
 * non-image commit is refused, and an image whose read permission cannot be obtained is refused.
 * The images list must end up holding only the first.
 */
package widget

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputContentInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class EditTextViewTest {
    @Test
    fun keyboardCommitsAnImage() {
        val view = EditTextView(RuntimeEnvironment.getApplication())
        // Robolectric's default SDK level is at least N_MR1, so this is the wrapped connection.
        val connection = view.onCreateInputConnection(EditorInfo())!!
        val uri = Uri.parse("content://com.example/photo.png")
        fun content(type: String) = InputContentInfo(uri, ClipDescription("photo", arrayOf(type)), null)
        // With this flag the content's URI permission is requested before the image is used.
        val grant = InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION
        assertTrue(connection.commitContent(content("image/png"), grant, null))
        // What is not an image goes to the platform, which turns down the keyboard's content.
        assertFalse(connection.commitContent(content("text/plain"), 0, null))
        // A read grant that cannot be had rejects the image.
        val revoked = content("image/png")
        val tokenType = Class.forName("com.android.internal.inputmethod.IInputContentUriToken")
        // Any call on this token throws SecurityException, so requesting the read permission
        // fails.
        val token = Proxy.newProxyInstance(tokenType.classLoader, arrayOf(tokenType)) { _, _, _ -> throw SecurityException() }
        // mUriToken is a private field of InputContentInfo, set by reflection because no public
        // setter exists.
        InputContentInfo::class.java.getDeclaredField("mUriToken").apply { isAccessible = true }.set(revoked, token)
        assertFalse(connection.commitContent(revoked, grant, null))
        // Only the first commit added a URI; both refused commits left the list unchanged.
        assertEquals(listOf(uri), view.images)
    }
}
