/* Stand-in for React Native's edge-to-edge feature flag. */
package com.facebook.react.views.view

var isEdgeToEdgeFeatureFlagOn = false
    private set

fun setEdgeToEdgeFeatureFlagOn() { isEdgeToEdgeFeatureFlagOn = true }
