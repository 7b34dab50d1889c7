package com.pelrivo.automotiveutils.utils

/**
 * A lazy value for code that runs on the Android main thread only, so it takes no lock.
 */
fun <T> lazyAndroid(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
