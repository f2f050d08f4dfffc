package input

// Content an input method commits, as commitContent receives it.
class InputConnectionInfo(val source: InputContentSource)
