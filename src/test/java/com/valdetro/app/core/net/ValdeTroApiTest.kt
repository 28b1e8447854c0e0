package com.valdetro.app.core.net

import com.valdetro.stub.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ServerSocket

class ValdeTroApiTest {
    private val stub = StubBackend().start(0)
    private val api = ValdeTroApi(stub.baseUrl)

    @After fun stopStub() = stub.stop()

    private fun failure(block: suspend () -> Unit): ApiException =
        runCatching { runBlocking { block() } }.exceptionOrNull() as ApiException

    @Test
    fun refusedLoginCarriesTheServerMessage() {
        runBlocking { api.register("Asha Said", "0712345678", "siri1234", "Duka la Asha", null) }
        val e = failure { api.login("0712345678", "wrong-password") }
        assertEquals("Wrong phone number or password", e.message)
        assertTrue(e.isAuth())
    }

    @Test
    fun expiredAccessTokenIsRefreshedOnceAndTheCallSucceeds() = runBlocking {
        val tokens = api.demo()
        api.setToken(tokens.accessToken)
        api.setRefreshToken(tokens.refreshToken)
        val refreshed = mutableListOf<Pair<String, String?>>()
        api.setOnTokensRefreshed { access, refresh -> refreshed += access to refresh }
        stub.expireAccessTokens()

        assertEquals("Salma Ally", api.me().name)
        assertEquals(1, refreshed.size)
        assertNotEquals(tokens.accessToken, refreshed[0].first)
        // The refreshed token is kept: the next call needs no second refresh.
        assertEquals(1, api.shops().size)
        assertEquals(1, refreshed.size)
    }

    @Test
    fun unreachableServerIsOffline() {
        val closedPort = ServerSocket(0).use { it.localPort }
        val e = failure { ValdeTroApi("http://localhost:$closedPort/v1").shops() }
        assertTrue(e.isOffline)
    }
}
