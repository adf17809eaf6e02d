/* Stand-in for fbjni's HybridData, whose served class loads a native library, which this JVM can't. */
package com.facebook.jni

class HybridData
