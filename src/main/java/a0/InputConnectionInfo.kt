package a0

import j0.InputContentSource

// Content an input method commits, as commitContent receives it.
class InputConnectionInfo(val source: InputContentSource)
