/*
 * Runs the app's retrievers against a JDK HttpServer on a loopback port. Each test sets the
 * reply's code and body through two fields, and the handler records the Authorization header of
 * the last request. The await helper hands a callback to a retriever call and idles the
 * Robolectric main looper until onSuccess or failure has stored an outcome. The tests then check
 * how statuses and bodies map to APICallback.Error, that success arrives on the main thread, and
 * which retrievers send the stored token.
 */
package net.tordevio.android.network.apis

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.request.UserLoginRequestBody
import net.tordevio.android.network.models.response.base.BaseResponse
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.user.UserModel
import net.tordevio.android.settings.Constant
import net.tordevio.android.utils.UserDataStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseRetrieverTest {
    private lateinit var server: HttpServer
    private var replyCode = 200
    private var replyBody = "{}"
    /**
     * Null when the last request had no Authorization header, since getFirst answers null for a
     * missing header.
     */
    private var authorization: String? = null

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port; the base URL below is built from the port
        // actually bound.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            authorization = exchange.requestHeaders.getFirst("Authorization")
            val bytes = replyBody.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(replyCode, bytes.size.toLong())
            // Closing the body stream through use ends the exchange.
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        Constant.baseUrl = "http://127.0.0.1:${server.address.port}/"
    }

    @After
    fun stopServer() = server.stop(0)

    /** Runs the call, idling the main looper until the callback has answered (at most 10 s). */
    private fun <T : BaseResponse> await(call: (APICallback<T>) -> Unit): Any {
        // Holds the data on success or the Error on failure; null means no answer yet.
        var outcome: Any? = null
        call(object : APICallback<T>() {
            override fun onSuccess(data: T) { outcome = data }
            override fun failure(errors: Error) { outcome = errors }
        })
        val end = System.currentTimeMillis() + 10_000
        // The answer is delivered on the main looper, so it reaches the callback only while this
        // loop idles it; after 10 s the !! below fails the test.
        while (outcome == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return outcome!!
    }

    private fun errorOf(code: Int, body: String): APICallback.Error {
        replyCode = code
        replyBody = body
        // Every error case goes through getUserDetail, so only the reply changes between cases;
        // the cast fails the test if the call succeeded instead.
        return await<StatusResponse<UserModel>> { UserUpdateRetriever().getUserDetail(it) } as APICallback.Error
    }

    @Test
    fun outcomesMapToStatusAndServerMessage() {
        val expired = errorOf(401, """{"status":401,"error":"TOKEN_EXPIRED","message":"Session expired"}""")
        assertEquals(401, expired.statusCode)
        assertEquals("Session expired", expired.message)

        val invalid = errorOf(422, """{"status":422,"error":"INVALID_OTP","message":"The code is incorrect","data":[1]}""")
        assertEquals(422, invalid.statusCode)
        assertEquals("The code is incorrect", invalid.message)

        val notRegistered = errorOf(203, """{"status":203,"message":"Not registered yet"}""")
        assertEquals(203, notRegistered.statusCode)
        assertEquals("Not registered yet", notRegistered.message)

        // HTTP 200 with a status of 203 in the body still fails, and the error carries the body's
        // status rather than the HTTP code.
        val statusInBody = errorOf(200, """{"status":203,"message":"Not registered yet","data":null}""")
        assertEquals(203, statusInBody.statusCode)

        // A status that is not a number leaves the error with UNKNOWN_ERROR as its code.
        assertEquals(APICallback.Error.UNKNOWN_ERROR, errorOf(200, """{"status":"none"}""").statusCode)

        // Binds a free loopback port and closes it at once, so nothing listens there and the
        // request cannot connect.
        val port = ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
        Constant.baseUrl = "http://127.0.0.1:$port/"
        val offline = errorOf(200, "{}")
        assertEquals(APICallback.Error.NETWORK_CONNECTION_ERROR, offline.statusCode)
        assertEquals("Network connection error", offline.message)
    }

    @Test
    fun successReachesOnSuccessOnTheMainThread() {
        replyBody = """{"status":200,"message":null,"error":null,"otp":"4821"}"""
        var thread: Thread? = null
        // The inner callback notes the thread it ran on, then passes the data to await's callback,
        // which ends the wait.
        val reply = await<BaseResponse> { callback ->
            UserAuthRetriever().loginUser(UserLoginRequestBody("device", "0412345678"), object : APICallback<net.tordevio.android.network.models.response.user.UserAuthModel>() {
                override fun onSuccess(data: net.tordevio.android.network.models.response.user.UserAuthModel) {
                    thread = Thread.currentThread()
                    callback.onSuccess(data)
                }
            })
        } as net.tordevio.android.network.models.response.user.UserAuthModel
        assertEquals("4821", reply.otp)
        assertEquals(Looper.getMainLooper().thread, thread)
    }

    @Test
    fun signedInTokenIsSentOnlyByRetrieversThatUseIt() {
        UserDataStore.instance.userData = UserModel(userToken = "token-1")
        UserDataStore.instance.clearUserData() // the token is then read from the store, per request
        replyBody = """{"status":200,"data":{"first_name":"Ann"}}"""

        val user = await<StatusResponse<UserModel>> { UserUpdateRetriever().getUserDetail(it) }
        assertEquals("Ann", (user as StatusResponse<*>).let { (it.data as UserModel).first_name })
        // getUserDetail sends the stored token as a Bearer header.
        assertEquals("Bearer token-1", authorization)

        replyBody = """{"status":200,"otp":"1"}"""
        await<BaseResponse> { UserAuthRetriever().resendOTP("0412345678", it) }
        // The resend call sends no Authorization header at all, so the handler records null.
        assertNull(authorization)
    }
}
