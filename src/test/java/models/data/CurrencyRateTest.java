package models.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.draradex.core.helpers.AppConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import models.Company;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import io.ebean.DB;

import testsupport.TestDb;

public class CurrencyRateTest {

    private static HttpServer rates;
    private static final AtomicReference<String> lastQuery = new AtomicReference<>();

    @BeforeClass
    public static void setUp() throws Exception {
        TestDb.start();
        // A rate service on this machine: 1 EUR = 1.25 USD; it knows no other currency.
        rates = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rates.createContext("/latest", exchange -> {
            lastQuery.set(exchange.getRequestURI().getQuery());
            boolean known = exchange.getRequestURI().getQuery().contains("symbols=EUR");
            byte[] body = (known ? "{\"base\":\"USD\",\"rates\":{\"EUR\":1.25}}" : "{\"error\":\"unknown\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        rates.start();
        AppConfig.currency_api_enabled = true;
        AppConfig.currency_api_url = "http://127.0.0.1:" + rates.getAddress().getPort() + "/latest";
    }

    @AfterClass
    public static void tearDown() {
        AppConfig.currency_api_enabled = false;
        AppConfig.currency_api_url = "";
        rates.stop(0);
    }

    @Test
    public void rateComesFromTheServiceAndIsStored() throws Exception {
        Company company = new Company(null, "Rates Ltd", "RTS");
        company.save();
        Currency eur = new Currency("eur", "Euro", "EUR");
        Currency usd = new Currency("usd", "Dollar", "USD");
        Currency gbp = new Currency("gbp", "Pound", "GBP");
        DB.saveAll(eur, usd, gbp);

        assertEquals(1.25, CurrencyRate.getUpdatedRate(company, eur, usd), 0.0);
        assertEquals("base=USD&symbols=EUR", lastQuery.get());
        assertEquals(1, DB.find(CurrencyRate.class).where().eq("currency", eur).findCount());

        assertThrows(Exception.class, () -> CurrencyRate.getUpdatedRate(company, gbp, usd));
        assertEquals(0, DB.find(CurrencyRate.class).where().eq("currency", gbp).findCount());
    }

    @Test
    public void withTheApiOffAMissingStoredRateIsAnError() {
        Company company = new Company(null, "No Rates Ltd", "NRT");
        company.save();
        Currency chf = new Currency("chf", "Franc", "CHF");
        Currency jpy = new Currency("jpy", "Yen", "JPY");
        DB.saveAll(chf, jpy);

        AppConfig.currency_api_enabled = false;
        try {
            Exception e = assertThrows(Exception.class, () -> CurrencyRate.getUpdatedRate(company, chf, jpy));
            assertEquals("No currency rate exists in DB", e.getMessage());
        } finally {
            AppConfig.currency_api_enabled = true;
        }
    }
}
