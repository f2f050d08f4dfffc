package za

typealias JobHandle = kotlinx.coroutines.Job

typealias DeferredResult = kotlinx.coroutines.Deferred<*>
