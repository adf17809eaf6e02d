/*
 * Defines the abstract cookie API that a Kotlin subclass implements, and ties each instance to a
 * native counterpart. createCxxPart wraps the object in a CxxPart whose initHybrid is declared
 * external, so its body lives on the native side. Cookies cross that boundary as Cookie and
 * CookieIdentifier values.
 */
package com.jalderix.nitro.nitrocookies

import com.facebook.jni.HybridData
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise

import unnamed.KeepForNative

/**
 * A Kotlin class representing the NitroCookies HybridObject.
 * Implement this abstract class to create Kotlin-based instances of NitroCookies.
 */
@Suppress("KotlinJniMissingFunction", "ClassName", "RedundantSuppression", "RedundantUnitReturnType", "RedundantVisibilityModifier", "PropertyName")
abstract class HybridNitroCookiesSpec : HybridObject() {
  /**
   * Each call builds a new CxxPart bound to this object, so the native side always sees this spec
   * as its Java part.
   */
  public override fun createCxxPart(): HybridNitroCookiesSpec.CxxPart {
    return HybridNitroCookiesSpec.CxxPart(this);
  }

  open class CxxPart(javaPart: HybridNitroCookiesSpec): HybridObject.CxxPart(javaPart) {
    @KeepForNative
    external override fun initHybrid(): HybridData
  }

  /**
   * Return a debug description for [HybridNitroCookiesSpec].
   */
  override fun toString(): String {
    // Fixed text, the same for every instance and subclass unless a subclass overrides it.
    return "[HybridObject NitroCookies]"
  }

  // Methods
  abstract fun clearCookie(url: String, identifier: CookieIdentifier, useWebKit: Boolean?): Promise<Unit>
  /**
   * Like most of the async methods here, it takes a nullable useWebKit, so an implementation must
   * also handle a missing flag.
   */
  abstract fun clearByName(url: String, name: String, useWebKit: Boolean?): Promise<Boolean>
  abstract fun clearAll(useWebKit: Boolean?): Promise<Boolean>
  abstract fun flush(): Promise<Unit>
  abstract fun removeSessionCookies(): Promise<Boolean>
  abstract fun getAll(useWebKit: Boolean?): Promise<Array<Cookie>>
  abstract fun getAllList(useWebKit: Boolean?): Promise<Array<Cookie>>
  abstract fun get(url: String, useWebKit: Boolean?): Promise<Array<Cookie>>
  abstract fun getList(url: String, useWebKit: Boolean?): Promise<Array<Cookie>>
  abstract fun getCookieHeader(url: String, useWebKit: Boolean?): Promise<String>
  abstract fun getFromResponse(url: String): Promise<Array<Cookie>>
  abstract fun set(url: String, cookie: Cookie, useWebKit: Boolean?): Promise<Boolean>
  abstract fun setMany(url: String, cookies: Array<Cookie>, useWebKit: Boolean?): Promise<Boolean>
  abstract fun setFromResponse(url: String, value: String): Promise<Boolean>
  /**
   * The Sync methods return plain values instead of a Promise and take no useWebKit argument.
   */
  abstract fun getSync(url: String): Array<Cookie>
  abstract fun getListSync(url: String): Array<Cookie>
  abstract fun getCookieHeaderSync(url: String): String
  abstract fun setSync(url: String, cookie: Cookie): Boolean
  abstract fun setManySync(url: String, cookies: Array<Cookie>): Boolean
  abstract fun setFromResponseSync(url: String, value: String): Boolean
  abstract fun clearCookieSync(url: String, identifier: CookieIdentifier): Unit
  abstract fun clearByNameSync(url: String, name: String): Boolean

  companion object {
    protected const val TAG = "HybridNitroCookiesSpec"
  }
}
