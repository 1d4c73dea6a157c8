// Stand-in for the currency-rate web service (a host that can't be had here) that
// com.draradex.noms.app.apis.CurrencyRateAPI asks: a small HTTP server (JDK HttpServer) that
// answers from the rates it is given.
package stubs.currencyrate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import stubs.LoopbackServer;

/**
 * Listens on 127.0.0.1. Each currency is given as its value against one reference currency: units
 * of it per 1 unit of the reference (USD=1, EUR=0.8). GET on any path with ?base=BASE&amp;symbols=CODE
 * answers {base, rates: {CODE: rate}}, the rate being the units of CODE per 1 BASE. A base or
 * symbol it doesn't know answers 400 {error}.
 */
public class CurrencyRateServer extends LoopbackServer {


    private final Map<String, Double> rates = new HashMap<>();

    public CurrencyRateServer(int port) throws IOException {
        super(port);
    }

    /**
     * A currency's value, or its new value: units of it per 1 unit of the reference currency.
     */
    public synchronized void setRate(String code, double value) {
        rates.put(code, value);
    }

    @Override
    protected synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String param : raw == null ? new String[0] : raw.split("&")) {
            String[] pair = param.split("=", 2);
            query.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                    pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        String base = query.get("base");
        String symbol = query.get("symbols");
        if (!rates.containsKey(base) || !rates.containsKey(symbol)) {
            ObjectNode error = JSON.createObjectNode()
                    .put("error", "Unknown currency: " + (rates.containsKey(base) ? symbol : base));
            answer(ex, 400, error);
            return;
        }
        ObjectNode reply = JSON.createObjectNode().put("base", base);
        reply.putObject("rates").put(symbol, rates.get(symbol) / rates.get(base));
        answer(ex, 200, reply);
    }


    /**
     * java stubs.currencyrate.CurrencyRateServer &lt;port&gt; CODE=value ... (units of CODE per 1
     * unit of the reference currency)
     */
    public static void main(String[] args) throws IOException {
        CurrencyRateServer server = new CurrencyRateServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] spec = args[i].split("=", 2);
            server.setRate(spec[0], Double.parseDouble(spec[1]));
        }
        server.start();
        System.out.println("Currency rate stand-in on port " + server.getPort());
    }
}
