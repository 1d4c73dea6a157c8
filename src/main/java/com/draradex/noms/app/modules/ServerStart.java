package com.draradex.noms.app.modules;

import akka.actor.ActorSystem;

import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.FileHelper;
import com.draradex.noms.acls.ACLPermissionCreator;
import com.draradex.noms.acls.ACLPreDefined;
import com.draradex.noms.acls.ACLRebuildCacheExecutor;
import com.draradex.noms.app.auth.session.UserSession;
import com.draradex.noms.app.RunExecutor;
import com.draradex.noms.app.dbcon.DBConnectionLoader;
import com.draradex.noms.app.dbcon.sync.DatabaseTablesSync;
import com.draradex.noms.app.system.FileSystemSecurity;
import com.draradex.noms.inmemdb.SuiteLocalStorage;
import com.draradex.noms.scripting.ScriptsDepot;
import com.draradex.noms.websocket.ClientsShared;
import com.draradex.noms.websocket.helpers.ClientStatus;
import com.fasterxml.jackson.databind.JsonNode;
import com.typesafe.config.Config;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Singleton;

import models.acl.ACLContainer;
import models.acl.UserGroup;
import models.data.Country;
import models.data.Currency;
import models.data.Encoding;
import models.data.Language;
import models.data.NOMSFont;
import models.data.PaperType;
import models.reports.configs.ReportDefault;
import models.users.User;
import models.users.UserClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.Environment;
import play.api.db.evolutions.DynamicEvolutions;
import play.inject.ApplicationLifecycle;
import play.libs.Json;

/**
 * Sets the program's parts going when the application starts, and stops them when it stops.
 * Creates no user: the default groups and system permissions wait for a user "admin".
 */
@Singleton
public class ServerStart {

    private static final Logger log = LoggerFactory.getLogger(ServerStart.class);

    /** The rows an empty system DB gets (conf/seed-data.json), one list per table. */
    public static final String SEED_FILE = "seed-data.json";

    private interface SeedRow {
        void add(JsonNode row) throws Exception;
    }

    /**
     * The Ebean databases are started by play-ebean's DynamicEvolutions, taken here so that they
     * are up before the steps below use them.
     */
    @Inject
    public ServerStart(Config config, Environment environment, ApplicationLifecycle lifecycle,
                       ActorSystem actorSystem, DBConnectionLoader dbConnectionLoader,
                       DynamicEvolutions ebeanDatabases) throws Exception {
        AppConfig.isProd = environment.isProd();
        AppConfig.load(config);
        log.info("Start - settings loaded, mode {}.", environment.mode());

        System.setProperty("started_time", String.valueOf(System.currentTimeMillis()));
        log.info("Start - started_time {}.", System.getProperty("started_time"));

        FileSystemSecurity.initPaths();
        log.info("Start - file system white list ready.");

        ScriptsDepot.initScripts();
        log.info("Start - scripts loaded: {}.", ScriptsDepot.scriptsCount());

        List<UserClient> clients = UserClient.getOnlineClients();
        for (UserClient client : clients) {
            client.setStatus(ClientStatus.OFFLINE);
            client.save();
        }
        log.info("Start - desktop clients left online set offline: {}.", clients.size());

        DatabaseTablesSync.cleanUp();
        log.info("Start - schema syncs left running reset.");
        RunExecutor.dbLoader = dbConnectionLoader;

        loadSeedData();

        User admin = User.getuserbyusername(User.ADMIN_USERNAME);
        if (admin != null) {
            UserGroup.createDefaultGroup(admin);
            UserGroup adminGroup = UserGroup.findByName(UserGroup.ADMINISTRATORS);
            boolean newSystemAcl = ACLContainer.getSystemDefault() == null;
            ACLPermissionCreator.createSystemPermission(admin, adminGroup, newSystemAcl);
            ACLPermissionCreator.rebuildMissing(adminGroup);
            if (newSystemAcl) {
                // The default groups get their predefined grants once, with the system ACL.
                new ACLPreDefined().addGroupsToPermissions(false);
            }
            log.info("Start - default groups and system permissions ready.");
        } else {
            log.info("Start - no user 'admin': default groups and system permissions not created.");
        }

        actorSystem.scheduler().scheduleAtFixedRate(Duration.ofMinutes(1), Duration.ofMinutes(1),
                UserSession::cleanupSessions, actorSystem.dispatcher());
        actorSystem.scheduler().scheduleAtFixedRate(Duration.ofMinutes(10), Duration.ofMinutes(10), () -> {
            try {
                SuiteLocalStorage.cleanUp();
            } catch (Exception e) {
                log.error("SuiteLocalStorage clean-up failed", e);
            }
        }, actorSystem.dispatcher());
        actorSystem.scheduler().scheduleAtFixedRate(Duration.ofMinutes(10), Duration.ofMinutes(10),
                dbConnectionLoader::cleanUp, actorSystem.dispatcher());
        log.info("Start - clean-ups scheduled: sessions every minute, local storage and DB connections every 10 minutes.");

        lifecycle.addStopHook(() -> {
            log.info("Stop - shutting down ...");
            AppConfig.shuttingDown = true;
            // The clients' actors stop after the call returns and then set their clients offline.
            if (ClientsShared.disconnectAll()) {
                Thread.sleep(1000);
            }
            UserSession.shutdown();
            dbConnectionLoader.shutdown();
            SuiteLocalStorage.closeNow();
            ACLRebuildCacheExecutor.shutdownJobs();
            log.info("Stop - finished.");
            return CompletableFuture.completedFuture(null);
        });
        log.info("Start - finished.");
    }

    /**
     * Fills each empty reference table from conf/seed-data.json.
     */
    private static void loadSeedData() throws Exception {
        JsonNode seed = Json.mapper().readTree(new File(FileHelper.getConfDir(), SEED_FILE));
        seed(seed, "countries", Country.getTotal(), row -> Country.addCountry(row.get("name").asText(), row.get("code").asText()));
        seed(seed, "currencies", Currency.getTotal(), row -> Currency.addCurrency(row.get("name").asText(),
                row.get("code").asText(), row.get("erpcode").asText()));
        seed(seed, "languages", Language.getTotal(), row -> Language.addLanguage(row.get("name").asText(), row.get("code").asText()));
        seed(seed, "encodings", Encoding.getTotal(), row -> Encoding.add(row.get("name").asText(),
                row.get("code").asText(), row.get("description").asText()));
        seed(seed, "papertypes", PaperType.getTotal(), row -> PaperType.addPaperType(row.get("name").asText(),
                row.get("width").asInt(), row.get("height").asInt()));
        for (String mode : new String[]{"b2win", "mm"}) {
            // Runs without a report or user default fall back to the system default of their mode.
            if (ReportDefault.getSystemDefault(null, mode, false, null) == null) {
                ReportDefault.CreateEdit(0L, mode, ReportDefault.TYPE_SYSTEM, ReportDefault.SYSTEM, null, null, null, null);
                log.info("Start - system default for {} added.", mode);
            }
        }
        seed(seed, "fonts", NOMSFont.getAll().size(), row -> {
            NOMSFont font = new NOMSFont();
            font.setName(row.get("name").asText());
            font.setFamily(row.get("family").asText());
            font.setType(row.get("type").asText());
            font.setFontFile(row.get("fontFile").asText());
            font.setAscent(row.get("ascent").asDouble());
            font.setDescent(row.get("descent").asDouble());
            font.setLineSpacing(row.get("lineSpacing").asDouble());
            font.setUnitsPerEm(row.get("unitsPerEm").asInt());
            font.setCwidth(row.get("cwidth").asDouble());
            font.save();
        });
    }

    private static void seed(JsonNode seed, String table, int rows, SeedRow seedRow) throws Exception {
        if (rows > 0) {
            log.info("Start - {}: {} rows kept.", table, rows);
            return;
        }
        for (JsonNode row : seed.get(table)) {
            seedRow.add(row);
        }
        log.info("Start - {}: {} rows added.", table, seed.get(table).size());
    }
}
