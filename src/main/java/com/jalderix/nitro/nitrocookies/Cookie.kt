/*
 * Holds one cookie as an immutable value in which only name and value are required.
 */
package com.jalderix.nitro.nitrocookies

data class Cookie(
  val name: String,
  val value: String,
  val path: String?,
  val domain: String?,
  val version: String?,
  val expires: String?,
  val secure: Boolean?,
  val httpOnly: Boolean?
) {
  companion object {
    /**
     * Creates a [Cookie] from the values passed by the native side.
     */
    @JvmStatic
    private fun fromCpp(
      name: String,
      value: String,
      path: String?,
      domain: String?,
      version: String?,
      expires: String?,
      secure: Boolean?,
      httpOnly: Boolean?
    ): Cookie {
      return Cookie(
        name,
        value,
        path,
        domain,
        version,
        expires,
        secure,
        httpOnly
      )
    }
  }
}
