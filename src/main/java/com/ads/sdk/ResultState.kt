/*
 * Wraps an operation's outcome: success carries a body, while a failure carries either a code or
 * an exception; the factories set state to SUCCESS or FAIL.
 */
package com.ads.sdk

data class ResultState<T>(val body: T? = null, val state: Int = SUCCESS, val failCode: Int = -1, val exception: Exception? = null) {

    companion object {
        const val SUCCESS = 1
        const val FAIL = -1

        fun <T> success(body: T): ResultState<T> {
            return ResultState(body = body, state = SUCCESS)
        }
        fun <T> failWithCode(failCode: Int = -1): ResultState<T> {
            return ResultState(state = FAIL, failCode = failCode)
        }
        fun <T> fail(exception: Exception): ResultState<T> {
            return ResultState(state = FAIL, exception = exception)
        }
    }

    /**
     * Only state is checked; body may still be null.
     */
    val isSuccess: Boolean get() = state == SUCCESS
}
