package standin

import org.junit.rules.ExternalResource

/**
 * The content server stand-in on the port of the app's setting, for one test class
 * (`@get:ClassRule @JvmStatic val standIn = StandInServer()`). Another test run on this machine may
 * hold the port for a while, so starting waits for it.
 */
class StandInServer : ExternalResource() {
    lateinit var server: ContentServer

    override fun before() {
        server = start()
    }

    override fun after() = server.stop()

    companion object {
        fun start(): ContentServer {
            // 30 tries one second apart. The last try lets a BindException through, which fails
            // the test class.
            repeat(30) {
                try {
                    return ContentServer.start(ContentServer.DEFAULT_PORT)
                } catch (e: java.net.BindException) {
                    Thread.sleep(1000)
                }
            }
            return ContentServer.start(ContentServer.DEFAULT_PORT)
        }
    }
}
