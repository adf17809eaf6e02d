/* Stand-in for React Native's map of merged native libraries; the SoLoader stand-in loads none. */
package com.facebook.react.soloader

import com.facebook.soloader.ExternalSoMapping

object OpenSourceMergedSoMapping : ExternalSoMapping
