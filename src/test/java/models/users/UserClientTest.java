package models.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.core.helpers.FileHelper;
import com.draradex.noms.websocket.helpers.ClientRequest;

import io.ebean.DB;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import models.print.CloudPrinter;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.SystemAcl;
import testsupport.TestDb;

public class UserClientTest {

    private static User user;

    @BeforeClass
    public static void setUp() {
        TestDb.start();
        user = SystemAcl.user("client-test-user");
    }

    @Test
    public void aRegisteredClientIsFoundOnlineWithItsPrintersAndLog() throws Exception {
        UserClient client = UserClient.createClient(user.getId(), "client-test-uuid", "Linux", "pc", "client-host", "/tmp", "127.0.0.1");
        CloudPrinter.CreatePrinter(user, "client-test-cloud", "client-test-printer", "", "client", "online", false, true, client);

        assertEquals(client.getId(), UserClient.getbyUUID(user.getId(), "client-test-uuid").getId());
        assertEquals(client.getId(), user.getOnlineClient().getId());
        assertEquals(List.of(client.getId()), user.getClients().stream().map(UserClient::getId).collect(Collectors.toList()));
        UserClient read = UserClient.getbyid(client.getId());
        assertTrue(read.isOnline());
        read.fetchPrinters();
        assertEquals(List.of("client-test-printer"), read.getPrinters().stream().map(CloudPrinter::getName).collect(Collectors.toList()));

        read.logger().info("client-test-line");
        read.close();
        String log = Files.readString(Path.of(read.getLogFile().getFileFullPath()));
        assertTrue(log, log.contains("client-test-line"));

        assertThrows(Exception.class, () -> UserClient.createClient(999999, "x", "", "", "", "", ""));
    }

    @Test
    public void aCommandForAnOfflineClientIsQueued() throws Exception {
        UserClient client = UserClient.createClient(user.getId(), "client-test-offline", "Linux", "pc", "client-offline", "/tmp", "127.0.0.1");
        client.setStatus("offline");
        client.save();
        ClientRequest request = new ClientRequest("openfile", "");
        request.retry = true;

        client.AddQueueRequest(request);

        List<UserClientCmd> queued = DB.find(UserClientCmd.class).where().eq("userClient", client).eq("resolved", false).findList();
        assertEquals(1, queued.size());
        assertEquals("openfile", queued.get(0).getRequest().method);
        assertEquals(request.reqid, queued.get(0).getRequest().reqid);
    }
}
