// Stands in for org.apache.tika.embedder.ExternalEmbedder: only its stream copy.
package org.apache.tika.embedder

import java.io.InputStream
import java.io.OutputStream

object ExternalEmbedder {
    fun a(input: InputStream, output: OutputStream) {
        input.copyTo(output)
    }
}
