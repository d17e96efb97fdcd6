/*
 * Test helper: starts the SDK's stand-ins in this JVM, once, and points the SDK at them — the data
 * server (QuadarixServer, setting quadarix.server) and the live-data MQTT broker (Moquette,
 * setting quadarix.mqtt). Call before the SDK's classes load: BuildConfig reads the settings once.
 */
package stubs.quadarix;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

public final class StandIns {

    private static QuadarixServer server;
    private static Server broker;

    private StandIns() {
    }

    /** The data server, started on a free port; quadarix.server holds its URL. */
    public static synchronized QuadarixServer server() throws IOException {
        if (server == null) {
            server = QuadarixServer.start(0);
            System.setProperty("quadarix.server", server.getUrl());
        }
        return server;
    }

    /** The MQTT broker's URL (tcp://127.0.0.1:port), started in memory; quadarix.mqtt holds it. */
    public static synchronized String broker() throws IOException {
        if (broker == null) {
            int port;
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                port = free.getLocalPort();
            }
            Properties p = new Properties();
            p.setProperty("host", "127.0.0.1");
            p.setProperty("port", String.valueOf(port));
            p.setProperty("allow_anonymous", "true");
            p.setProperty("persistence_enabled", "false");
            p.setProperty("websocket_port", "disabled");
            p.setProperty("telemetry_enabled", "false");
            broker = new Server();
            broker.startServer(new MemoryConfig(p));
            System.setProperty("quadarix.mqtt", "tcp://127.0.0.1:" + port);
        }
        return System.getProperty("quadarix.mqtt");
    }
}
