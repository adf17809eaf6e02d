/*
 * Identifies one cookie to clear by its name, path and optional domain, and native code builds it
 * through a private static factory.
 */
package com.jalderix.nitro.nitrocookies

data class CookieIdentifier(
  val name: String,
  val path: String,
  val domain: String?
) {
  companion object {
    /**
     * Creates a [CookieIdentifier] from the values passed by the native side.
     */
    @JvmStatic
    private fun fromCpp(
      name: String,
      path: String,
      domain: String?
    ): CookieIdentifier {
      return CookieIdentifier(
        name,
        path,
        domain
      )
    }
  }
}
