/*
 * Exposes ContentProviderBase as a content provider, built with argument 0.
 */
package com.amplitude.android.engagement

import unnamed.ContentProviderBase

class AmplitudeEngagementFileProvider : ContentProviderBase(0)
