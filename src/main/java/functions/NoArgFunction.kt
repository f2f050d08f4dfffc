package functions

// A Lambda subclass, so it passes the casts to kotlin.jvm.internal.Lambda that compiled lambdas no longer do.
abstract class NoArgFunction : kotlin.jvm.internal.Lambda<Any?>(0), () -> Any?
