package com.ixrivia.pay.push

/** The number of push messages not read yet: arrivals add one, reads take one off. */
class MessageUnReadManager {
    companion object {
        var unreadCount = 0
    }
}
