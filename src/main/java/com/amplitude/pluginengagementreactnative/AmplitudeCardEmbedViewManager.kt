/*
 * Exposes CardEmbedView to React Native as the component AmplitudeCardEmbedView, with an
 * identifier prop and an onCardChanged event.
 */
package com.amplitude.pluginengagementreactnative

import com.facebook.react.uimanager.SimpleViewManager
import unnamed.CardEmbedView
import unnamed.dua
import unnamed.ko
import unnamed.zo8

class AmplitudeCardEmbedViewManager : SimpleViewManager<CardEmbedView>() {
    public override fun createViewInstance(context: dua): CardEmbedView {
        return CardEmbedView(context)
    }

    /**
     * Maps the native onCardChanged event to the JavaScript prop of the same name.
     */
    public override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> =
        mapOf<String, Any>(
            Pair("onCardChanged", ko.t("registrationName", "onCardChanged"))
        )

    override fun getName() = NAME

    @zo8(name = "identifier")
    fun setIdentifier(view: CardEmbedView, identifier: String?) {
        view.setIdentifier(identifier)
    }

    companion object {
        const val NAME = "AmplitudeCardEmbedView"
    }
}
