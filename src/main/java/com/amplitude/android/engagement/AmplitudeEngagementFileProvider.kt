/*
 * Exposes FileProvider as a content provider, built with argument 0.
 */
package com.amplitude.android.engagement

import androidx.core.content.FileProvider

class AmplitudeEngagementFileProvider : FileProvider(0)
