/*
 * Robolectric tests for HybridNitroCookies that store cookies through both the awaited async calls
 * and the Sync variants, then read them back by URL. They check that cookies are returned only for
 * the host they were set on, and that clearing by name, by identifier, of session cookies, and of
 * everything works. The last test runs a local HTTP server that sends Set-Cookie headers, so
 * getFromResponse is checked against the cookies it parses and stores.
 */
package com.jalderix.nitro.nitrocookies

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HybridNitroCookiesTest {
    private val cookies = HybridNitroCookies()
    private val url = "https://example.com/"

    /**
     * Every test cookie has the value "1" and null attributes; a non-null expires turns it into a
     * persistent cookie instead of a session one.
     */
    private fun cookie(name: String, expires: String? = null) = Cookie(name, "1", null, null, null, expires, null, null)

    private fun names(url: String) = cookies.get(url, null).await().map { it.name }

    @Test
    fun setThenGetRoundTripsForItsHost() {
        assertTrue(cookies.set(url, cookie("a"), null).await())
        assertEquals(listOf("a" to "1"), cookies.get(url, null).await().map { it.name to it.value })
        assertEquals(emptyList<String>(), names("https://other.example.org/"))
        assertTrue(cookies.setManySync(url, arrayOf(cookie("b"))))
        // The header lists the cookies in the order they were set, joined by "; ".
        assertEquals("a=1; b=1", cookies.getCookieHeader(url, null).await())
        assertEquals(listOf("a", "b"), cookies.getAll(true).await().map { it.name })
    }

    @Test
    fun clearingRemovesCookies() {
        cookies.setSync(url, cookie("a"))
        cookies.setSync(url, cookie("b"))
        assertTrue(cookies.clearByName(url, "a", null).await())
        // This returns false because "a" was already removed by the call above.
        assertFalse(cookies.clearByNameSync(url, "a"))
        // "b" was set with a null path, so it is matched here with path "/".
        cookies.clearCookieSync(url, CookieIdentifier("b", "/", null))
        assertEquals(emptyList<String>(), names(url))

        cookies.setSync(url, cookie("session"))
        // This expiry is far in the future, so removeSessionCookies keeps "kept" and drops
        // "session".
        cookies.setSync(url, cookie("kept", "Fri, 01 Jan 2100 00:00:00 GMT"))
        assertTrue(cookies.removeSessionCookies().await())
        assertEquals(listOf("kept"), names(url))
        assertTrue(cookies.clearAll(null).await())
        assertEquals(emptyList<String>(), names(url))
    }

    @Test
    fun responseCookiesAreStored() {
        assertTrue(cookies.setFromResponse(url, "c=3; Path=/").await())
        assertEquals(listOf("c"), names(url))

        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            exchange.responseHeaders.add("Set-Cookie", "x=1; Path=/")
            exchange.responseHeaders.add("Set-Cookie", "y=2; HttpOnly")
            // Status 204 with length -1 sends the headers without a body.
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        server.start()
        try {
            val local = "http://127.0.0.1:${server.address.port}/"
            // Path=/ fills the path field, HttpOnly sets the last flag, and attributes that are
            // absent stay null or false.
            val expected = listOf(Cookie("x", "1", "/", null, null, null, false, false), Cookie("y", "2", null, null, null, null, false, true))
            // The cookies are sorted by name so the check does not depend on the order they are
            // returned in.
            assertEquals(expected, cookies.getFromResponse(local).await().sortedBy { it.name })
            assertEquals(listOf("x", "y"), names(local).sorted())
        } finally {
            server.stop(0)
        }
    }
}
