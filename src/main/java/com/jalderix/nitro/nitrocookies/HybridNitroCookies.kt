/*
 * The cookie API on Android's CookieManager. useWebKit picks a store on iOS; Android has one.
 * getAll reads the URLs that this object has written to, as the store lists none itself.
 */
package com.jalderix.nitro.nitrocookies

import android.webkit.CookieManager
import com.jalderix.nitro.core.Promise
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

/**
 * CookieManager cannot list its own cookies, so getAll only covers the URLs in urls. A cookie that
 * other code set for a URL never passed to store here does not appear in getAll.
 */
class HybridNitroCookies : HybridNitroCookiesSpec() {
  private val cookieManager get() = CookieManager.getInstance()
  /**
   * The set only grows. Every store call adds its URL, and nothing removes one, not even clearAll
   * or removeSessionCookies.
   */
  private val urls = ConcurrentHashMap.newKeySet<String>()

  override fun clearCookie(url: String, identifier: CookieIdentifier, useWebKit: Boolean?) =
    Promise.async { clearCookieSync(url, identifier) }
  override fun clearByName(url: String, name: String, useWebKit: Boolean?) = Promise.async { clearByNameSync(url, name) }
  /**
   * The promise resolves with the Boolean that CookieManager passes to its callback. clearAll and
   * removeSessionCookies leave urls as they are.
   */
  override fun clearAll(useWebKit: Boolean?) = Promise<Boolean>().also { cookieManager.removeAllCookies(it::resolve) }
  override fun flush() = Promise.async { cookieManager.flush() }
  override fun removeSessionCookies() = Promise<Boolean>().also { cookieManager.removeSessionCookies(it::resolve) }
  /**
   * distinct drops cookies that Cookie's equals finds equal. This happens when two stored URLs on
   * one host, such as a.com/x and a.com/y, both read back id=1.
   */
  override fun getAll(useWebKit: Boolean?) = Promise.async { urls.flatMap { getSync(it).asList() }.distinct().toTypedArray() }
  override fun getAllList(useWebKit: Boolean?) = getAll(useWebKit)
  override fun get(url: String, useWebKit: Boolean?) = Promise.async { getSync(url) }
  override fun getList(url: String, useWebKit: Boolean?) = Promise.async { getListSync(url) }
  override fun getCookieHeader(url: String, useWebKit: Boolean?) = Promise.async { getCookieHeaderSync(url) }

  /** Requests the URL, stores the cookies of its Set-Cookie headers and returns them. */
  override fun getFromResponse(url: String) = Promise.async {
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
      // Header names are matched without regard to case. Each Set-Cookie value is stored for the
      // request URL before it is parsed. The result holds every header, even one whose store call
      // returned false.
      connection.headerFields.filterKeys { it.equals("Set-Cookie", true) }.values.flatten()
        .onEach { store(url, it) }.map(::parse).toTypedArray()
    } finally {
      // The connection is closed even when reading the headers throws.
      connection.disconnect()
    }
  }

  override fun set(url: String, cookie: Cookie, useWebKit: Boolean?) = Promise.async { setSync(url, cookie) }
  override fun setMany(url: String, cookies: Array<Cookie>, useWebKit: Boolean?) = Promise.async { setManySync(url, cookies) }
  override fun setFromResponse(url: String, value: String) = Promise.async { setFromResponseSync(url, value) }

  /**
   * getCookie gives only name=value pairs, as in "a=1; b=2", or null when there are none. orEmpty
   * turns null into an empty array. Cookies with an empty value are dropped, which is why expire's
   * emptied cookie reads as gone.
   */
  override fun getSync(url: String) = cookieManager.getCookie(url).orEmpty().split(';')
    .filter { it.isNotBlank() }.map(::parse).filter { it.value.isNotEmpty() }.toTypedArray()
  override fun getListSync(url: String) = getSync(url)
  override fun getCookieHeaderSync(url: String) = getSync(url).joinToString("; ") { "${it.name}=${it.value}" }

  /**
   * Null attributes and false or null flags are left out, and the version is never written. For
   * example, name id, value 7, path / and secure true become "id=7; Path=/; Secure".
   */
  override fun setSync(url: String, cookie: Cookie) = store(url, listOfNotNull(
    "${cookie.name}=${cookie.value}",
    cookie.path?.let { "Path=$it" },
    cookie.domain?.let { "Domain=$it" },
    cookie.expires?.let { "Expires=$it" },
    "Secure".takeIf { cookie.secure == true },
    "HttpOnly".takeIf { cookie.httpOnly == true },
  ).joinToString("; "))

  /**
   * map runs before all, so every cookie is written even after one fails. The result is true only
   * if each one reads back, and true for an empty array.
   */
  override fun setManySync(url: String, cookies: Array<Cookie>) = cookies.map { setSync(url, it) }.all { it }
  override fun setFromResponseSync(url: String, value: String) = store(url, value)

  /**
   * Domain is added only when the identifier has one.
   */
  override fun clearCookieSync(url: String, identifier: CookieIdentifier) =
    expire(url, identifier.name, "; Path=${identifier.path}" + identifier.domain?.let { "; Domain=$it" }.orEmpty())

  /**
   * The result tells whether a cookie of that name was there before the call. expire runs in
   * either case, with no Path or Domain.
   */
  override fun clearByNameSync(url: String, name: String) = getSync(url).any { it.name == name }.also { expire(url, name, "") }

  /** Empties, then expires the cookie: a store that ignores the expired write keeps it empty, read as gone. */
  private fun expire(url: String, name: String, attributes: String) {
    store(url, "$name=$attributes")
    store(url, "$name=$attributes; Expires=Thu, 01 Jan 1970 00:00:00 GMT")
  }

  /** Writes a Set-Cookie value for the URL; true when the cookie reads back. */
  private fun store(url: String, header: String): Boolean {
    // The URL is recorded before the write, so getAll reads it even when the write fails.
    urls += url
    cookieManager.setCookie(url, header)
    // Only the name=value part before the first ';' is checked. For example, "id=7; Path=/" passes
    // if getSync returns a cookie id with value 7.
    return header.substringBefore(';').trim() in getSync(url).map { "${it.name}=${it.value}" }
  }

  private fun parse(header: String): Cookie {
    val parts = header.split(';').map { it.trim() }
    // Attribute names are lowercased, and an attribute without '=' maps to "". This way "Secure"
    // becomes the key secure and passes the in check.
    val attributes = parts.drop(1).associate { it.substringBefore('=').lowercase() to it.substringAfter('=', "") }
    // plus("") lets the destructuring work when there is no '=': "flag" gives name flag and value
    // "". limit = 2 keeps later '=' signs in the value, so "t=a=b" gives value "a=b".
    val (name, value) = parts[0].split('=', limit = 2).plus("")
    return Cookie(name, value, attributes["path"], attributes["domain"], attributes["version"], attributes["expires"],
      "secure" in attributes, "httponly" in attributes)
  }
}
