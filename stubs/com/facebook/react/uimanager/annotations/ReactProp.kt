/* Stand-in for React Native's ReactProp: marks the setter of a view prop. */
package com.facebook.react.uimanager.annotations

annotation class ReactProp(val name: String)
