package models.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.core.helpers.AppConfig;

import models.Company;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import io.ebean.DB;

import stubs.currencyrate.CurrencyRateServer;

import testsupport.TestDb;

public class CurrencyRateTest {

    private static CurrencyRateServer rates;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDb.start();
        // The rate service on this machine: 1 USD = 0.8 EUR; it knows no other currency.
        rates = new CurrencyRateServer(0);
        rates.setRate("USD", 1);
        rates.setRate("EUR", 0.8);
        rates.start();
        AppConfig.currency_api_enabled = true;
        AppConfig.currency_api_url = "http://127.0.0.1:" + rates.getPort() + "/latest";
    }

    @AfterClass
    public static void tearDown() {
        AppConfig.currency_api_enabled = false;
        AppConfig.currency_api_url = "";
        AppConfig.currency_update_interval = 60;
        rates.stop();
    }

    @Test
    public void rateComesFromTheServiceIsStoredAndTakenAgainOnceOlderThanTheInterval() throws Exception {
        Company company = new Company(null, "Rates Ltd", "RTS");
        company.save();
        Currency eur = new Currency("eur", "Euro", "EUR");
        Currency usd = new Currency("usd", "Dollar", "USD");
        Currency gbp = new Currency("gbp", "Pound", "GBP");
        DB.saveAll(eur, usd, gbp);

        assertEquals(0.8, CurrencyRate.getUpdatedRate(company, eur, usd), 0.0);
        assertEquals(1, DB.find(CurrencyRate.class).where().eq("currency", eur).findCount());

        // A changed rate is not asked for while the stored one is younger than the interval
        rates.setRate("EUR", 0.9);
        assertEquals(0.8, CurrencyRate.getUpdatedRate(company, eur, usd), 0.0);
        AppConfig.currency_update_interval = 0;
        Thread.sleep(5);
        assertEquals(0.9, CurrencyRate.getUpdatedRate(company, eur, usd), 0.0);
        assertEquals(2, DB.find(CurrencyRate.class).where().eq("currency", eur).findCount());

        Exception e = assertThrows(Exception.class, () -> CurrencyRate.getUpdatedRate(company, gbp, usd));
        assertTrue(e.getMessage(), e.getMessage().startsWith("Currency rate service answered 400"));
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
