package com.draradex.noms.app.apis;

import com.draradex.core.helpers.AppConfig;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Json;

/**
 * Reads the current exchange rate from the rate web service at currency_api_url. The service is
 * asked with GET &lt;url&gt;?base=BASE&amp;symbols=CODE and answers {"rates": {"CODE": rate}}.
 */
public class CurrencyRateAPI {

    private static final Logger log = LoggerFactory.getLogger(CurrencyRateAPI.class);

    /**
     * The units of currencyCode per 1 baseCode, as ApprovalUserMap divides by it. Any failure throws.
     */
    public static double getRate(String currencyCode, String baseCode) throws Exception {
        String url = AppConfig.currency_api_url;
        if (url.isEmpty()) {
            throw new Exception("No currency rate service is set (currency_api_url).");
        }
        url += (url.contains("?") ? "&" : "?")
                + "base=" + URLEncoder.encode(baseCode, StandardCharsets.UTF_8)
                + "&symbols=" + URLEncoder.encode(currencyCode, StandardCharsets.UTF_8);

        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(30))
                .header("Accept", "application/json")
                .GET().build();
        HttpResponse<String> response = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(10)).build()
                .send(request, HttpResponse.BodyHandlers.ofString());

        if (response.statusCode() != 200) {
            throw new Exception("Currency rate service answered " + response.statusCode() + ": " + response.body());
        }
        JsonNode rate = Json.parse(response.body()).path("rates").path(currencyCode);
        if (!rate.isNumber()) {
            throw new Exception("Currency rate service gave no rate for " + currencyCode + " in " + baseCode + ": " + response.body());
        }
        log.debug("Currency rate {}/{} = {}", currencyCode, baseCode, rate.asDouble());
        return rate.asDouble();
    }
}
