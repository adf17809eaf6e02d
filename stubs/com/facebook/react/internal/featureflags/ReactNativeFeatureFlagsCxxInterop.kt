/* Stand-in for React Native's feature flags in its C++ core, which can't load on this JVM: it keeps the provider. */
package com.facebook.react.internal.featureflags

object ReactNativeFeatureFlagsCxxInterop {
    var provider: Any? = null
        private set

    fun override(provider: Any) { this.provider = provider }
}
