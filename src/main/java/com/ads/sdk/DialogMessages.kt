/*
 * Reads the private show, dismiss and cancel Message fields of android.app.Dialog through
 * reflection and gathers whichever are set. Each Field is looked up on first use through a lazy
 * value. If the lookup fails, the loader returns null and that field is skipped from then on.
 */
package com.ads.sdk

import android.app.Dialog
import android.os.Message
import java.lang.reflect.Field

private object DismissMessageFieldLoader : () -> Field? {
    override fun invoke(): Field? {
        return try {
            Dialog::class.java.getDeclaredField("mDismissMessage").apply { isAccessible = true }
        } catch (e: Exception) {
            null
        }
    }
}

private object ShowMessageFieldLoader : () -> Field? {
    override fun invoke(): Field? {
        return try {
            Dialog::class.java.getDeclaredField("mShowMessage").apply { isAccessible = true }
        } catch (e: Exception) {
            null
        }
    }
}

private object CancelMessageFieldLoader : () -> Field? {
    override fun invoke(): Field? {
        return try {
            Dialog::class.java.getDeclaredField("mCancelMessage").apply { isAccessible = true }
        } catch (e: Exception) {
            null
        }
    }
}

/**
 * lazy uses its default synchronized mode, so each loader runs at most once, even across threads.
 * A null result is cached as well.
 */
private val dismissMessageLazy: Lazy<Field?> = lazy(DismissMessageFieldLoader)
private val showMessageLazy: Lazy<Field?> = lazy(ShowMessageFieldLoader)
private val cancelMessageLazy: Lazy<Field?> = lazy(CancelMessageFieldLoader)

fun getCancelMessageField(): Field? {
    return cancelMessageLazy.value
}

fun getDismissMessageField(): Field? {
    return dismissMessageLazy.value
}

fun getShowMessageField(): Field? {
    return showMessageLazy.value
}

/**
 * The result is ordered dismiss, cancel, show. A null dialog or an unset field adds nothing, and a
 * failed read or cast of one field does not stop the others.
 */
fun Dialog?.collectPendingMessages(): List<Message> {
    if (this == null) return emptyList()
    val list = mutableListOf<Message>()

    try {
        getDismissMessageField()?.get(this)?.let { list += it as Message }
    } catch (_: Exception) {}

    try {
        getCancelMessageField()?.get(this)?.let { list += it as Message }
    } catch (_: Exception) {}

    try {
        getShowMessageField()?.get(this)?.let { list += it as Message }
    } catch (_: Exception) {}

    return list
}
