package net.tordevio.android.network.apis

import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.util.concurrent.Executor
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.BaseResponse
import net.tordevio.android.network.models.response.base.ErrorModel
import net.tordevio.android.settings.Constant
import net.tordevio.android.utils.UserDataStore
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit service of one API interface against Constant.baseUrl. When
 * hasAuthenticationToken() is true, each request carries the signed-in user's token, read at the
 * time of the request. Callbacks arrive on the main thread.
 */
abstract class BaseRetriever<T> {

    abstract fun apiClass(): Class<T>

    open fun hasAuthenticationToken(): Boolean = true

    private val retrofitInstance: Retrofit by lazy {
        val client = httpClient.newBuilder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            val token = if (hasAuthenticationToken()) UserDataStore.instance.userData?.userToken else null
            if (!token.isNullOrEmpty()) request.header("Authorization", "Bearer $token")
            chain.proceed(request.build())
        }.build()
        Retrofit.Builder()
                .baseUrl(Constant.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread)
                .build()
    }

    private val serviceInstance: T by lazy { retrofitInstance.create(apiClass()) }

    @get:JvmName("serviceProperty")
    protected val service: T get() = getService()

    protected fun getService(): T = serviceInstance

    @get:JvmName("retrofitProperty")
    protected val retrofit: Retrofit get() = getRetrofit()

    protected fun getRetrofit(): Retrofit = retrofitInstance

    /**
     * Maps a call's outcome onto the app's callback: a 2xx body goes to onSuccess, except status 203
     * (phone or account not registered), which goes to failure like every error. No connection
     * gives 503, a non-2xx reply its status and the server's message, anything else 520.
     */
    fun <R : BaseResponse> getErrorHandlingCallback(callback: APICallback<in R>, retrofit: Retrofit): Callback<R> =
            object : Callback<R> {
                override fun onResponse(call: Call<R>, response: Response<R>) {
                    val body = response.body()
                    when {
                        response.code() == 203 || body?.status == 203 ->
                            callback.failure(APICallback.Error(203, body?.message ?: response.message()))
                        response.isSuccessful && body != null -> callback.onSuccess(body)
                        !response.isSuccessful ->
                            callback.failure(APICallback.Error(response.code(), errorMessage(response, retrofit)))
                        else -> callback.failure(APICallback.Error())
                    }
                }

                override fun onFailure(call: Call<R>, t: Throwable) {
                    callback.failure(APICallback.Error(
                            if (t is IOException) APICallback.Error.NETWORK_CONNECTION_ERROR
                            else APICallback.Error.UNKNOWN_ERROR))
                }
            }

    private fun errorMessage(response: Response<*>, retrofit: Retrofit): String {
        val error = try {
            response.errorBody()?.let {
                retrofit.responseBodyConverter<ErrorModel>(ErrorModel::class.java, arrayOf()).convert(it)
            }
        } catch (e: Exception) {
            null
        }
        return error?.message ?: response.message()
    }

    companion object {
        private val httpClient = OkHttpClient()

        private val mainThread = Executor { Handler(Looper.getMainLooper()).post(it) }
    }
}
