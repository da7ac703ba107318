// Stand-in for the reward server that InMobi's reward callback goes to: on loopback, it checks each
// callback's SHA-1 validation and credits the reward. Start it with
// java -cp target/classes rewardserver.RewardServer PORT, and point a run at it with the JVM's
// http.proxyHost=127.0.0.1 and http.proxyPort=PORT.
package rewardserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardServer {
    private static final String CALLBACK_PATH = "/video/reward/callback/inmobi_sdk";

    /**
     * Each reward credited, as "user=U spid=S nid=N rwd_id=R currency=C amount=A".
     */
    public final List<String> credited = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public RewardServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(CALLBACK_PATH, this::callback);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void callback(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        String signed = query.get("spid") + query.get("nid") + query.get("rwd_id")
                + query.get("rwd_currency") + query.get("rwd_amount") + query.get("user");
        boolean valid = sha1(signed).equals(query.get("validation"));
        if (valid) {
            String reward = "user=" + query.get("user") + " spid=" + query.get("spid") + " nid=" + query.get("nid")
                    + " rwd_id=" + query.get("rwd_id") + " currency=" + query.get("rwd_currency")
                    + " amount=" + query.get("rwd_amount");
            credited.add(reward);
            System.out.println("RewardServer: credited " + reward);
        }
        byte[] body = (valid ? "OK" : "invalid validation").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(valid ? 200 : 400, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        RewardServer server = new RewardServer(Integer.parseInt(args[0]));
        System.out.println("RewardServer: listening on 127.0.0.1:" + server.getPort());
    }
}
