/*
 * Builds content for a view and delivers it across API levels. On API 31+ ContentInfoApi31Builder
 * wraps the platform builder and ViewCompat hands the result to the view. Below that,
 * ContentInfoCompatBuilder itself stands for the content, and only an EditTextView can take its
 * clip. The insets types wrap WindowInsets for listeners.
 */
package view

import android.content.ClipData
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ContentInfo
import android.view.View
import android.view.WindowInsets
import widget.EditTextView

// Builds the content a view is offered: a platform ContentInfo on API 31+.
interface ContentInfoBuilder {
    fun setLinkUri(linkUri: Uri?)

    fun setExtras(extras: Bundle?)

    fun build(): Any
}

class ContentInfoApi31Builder(clip: ClipData, source: Int) : ContentInfoBuilder {
    private val builder = ContentInfo.Builder(clip, source)

    override fun setLinkUri(linkUri: Uri?) {
        builder.setLinkUri(linkUri)
    }

    override fun setExtras(extras: Bundle?) {
        builder.setExtras(extras)
    }

    override fun build(): Any = builder.build()
}

// Below API 31 the builder itself carries the content.
class ContentInfoCompatBuilder : ContentInfoBuilder {
    /**
     * Must be set before build's result reaches performReceiveContent, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var clip: ClipData
    var source = 0
    var linkUri: Uri? = null
        private set
    var extras: Bundle? = null
        private set

    override fun setLinkUri(linkUri: Uri?) {
        this.linkUri = linkUri
    }

    override fun setExtras(extras: Bundle?) {
        this.extras = extras
    }

    override fun build(): Any = this
}

object ViewCompat {
    // What the view did not take, or null when it took it all. Below API 31 views have no
    // receiver of their own: only an EditTextView takes anything.
    @JvmStatic
    fun performReceiveContent(view: View, content: Any): Any? = when {
        // The cast holds only for content from ContentInfoApi31Builder; the platform returns the
        // part the view left over, or null.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> view.performReceiveContent(content as ContentInfo)
        // All or nothing: true consumes the whole clip, and false returns the content untouched.
        view is EditTextView && view.takeImages((content as ContentInfoCompatBuilder).clip) -> null
        else -> content
    }
}

interface OnApplyListener {
    fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat
}

class WindowInsetsCompat(val insets: WindowInsets)
