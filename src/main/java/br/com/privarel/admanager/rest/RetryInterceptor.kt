/*
 * Sends each request up to maxRetryAttempts times in total, logs every IOException and retries at
 * once with no delay, and throws its own IOException only after all attempts fail.
 */
package br.com.privarel.admanager.rest

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class RetryInterceptor(private val maxRetryAttempts: Int = 3) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var maxRetryAttempts = this.maxRetryAttempts
        // With the default of 3, the request is sent at most three times; a value of zero or less
        // throws without sending anything.
        while (maxRetryAttempts > 0) {
            try {
                val request: Request = chain.request()
                return chain.proceed(request)
            } catch (e: IOException) {
                Log.e("RetryInterceptor", "[intercept] ${e.message}")
                maxRetryAttempts--
            }
        }
        throw IOException("Still fail after retry ${this@RetryInterceptor.maxRetryAttempts} times. Requested address: ${chain.request().url()}")
    }
}
