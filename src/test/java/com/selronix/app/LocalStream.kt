/*
 * Starts its HTTP server only on the first read of url, on a port the system picks, and serves
 * paths relative to the working directory.
 */
package com.selronix.app

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/** Serves stubs/stream on 127.0.0.1 in place of the stream's origin server, noting each path asked for. */
object LocalStream {
    /**
     * Synchronized because the server's threads append to it while tests read it.
     */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    val url: String by lazy {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requests += exchange.requestURI.path
            val file = File("stubs/stream" + exchange.requestURI.path)
            // Paths with no matching file get a 404 with no body.
            if (file.isFile) {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { it.write(file.readBytes()) }
            } else exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        server.start()
        "http://127.0.0.1:${server.address.port}/index.m3u8"
    }
}
