/*
 * Exposes CardEmbedView to React Native as the component AmplitudeCardEmbedView, with an
 * identifier prop and an onCardChanged event.
 */
package com.amplitude.pluginengagementreactnative

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import unnamed.CardEmbedView

class AmplitudeCardEmbedViewManager : SimpleViewManager<CardEmbedView>() {
    public override fun createViewInstance(context: ThemedReactContext): CardEmbedView {
        return CardEmbedView(context)
    }

    /**
     * Maps the native onCardChanged event to the JavaScript prop of the same name.
     */
    public override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> =
        mapOf<String, Any>(
            Pair("onCardChanged", mapOf("registrationName" to "onCardChanged"))
        )

    override fun getName() = NAME

    @ReactProp(name = "identifier")
    fun setIdentifier(view: CardEmbedView, identifier: String?) {
        view.setIdentifier(identifier)
    }

    companion object {
        const val NAME = "AmplitudeCardEmbedView"
    }
}
