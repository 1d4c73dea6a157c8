package models.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.OrderDir;
import com.draradex.core.exceptions.PrintException;
import com.draradex.core.helpers.FileHelper;
import com.draradex.noms.app.helpers.NOMSFile;

import io.ebean.DB;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import models.users.User;
import models.users.UserClient;
import models.users.defaults.UserDefaults;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.SystemAcl;
import testsupport.TestDb;

public class PrintJobTest {

    private static CloudPrinter serverDefault;

    @BeforeClass
    public static void setUp() {
        TestDb.start();
        serverDefault = CloudPrinter.CreatePrinter(null, "", "pj-server-default", "", "server", "online", false, true, null);
    }

    private static User user(String name) {
        User user = SystemAcl.user(name);
        user.setDefaults(new UserDefaults());
        user.save();
        return user;
    }

    @Test
    public void printersResolveByModeNameAndDefaults() throws Exception {
        User user = user("pj-client-user");
        UserClient client = UserClient.createClient(user.getId(), "pj-uuid", "Linux", "pc", "pj-host", "/tmp", "127.0.0.1");
        CloudPrinter office = CloudPrinter.CreatePrinter(user, "", "pj-Office", "", "client", "online", false, true, client);
        CloudPrinter labels = CloudPrinter.CreatePrinter(user, "", "pj-Labels", "", "client", "online", false, false, client);
        CloudPrinter network = CloudPrinter.CreatePrinter(null, "", "//print-srv/pj-HP1", "", "server", "online", true, false, null);

        assertEquals(office.getId(), CloudPrinter.getPrinterByName(user, false, "").getId());
        assertEquals(labels.getId(), CloudPrinter.getPrinterByName(user, false, "pj-Labels").getId());
        assertEquals(labels.getId(), new SuitePrinter("pj-Labels", false).getPrinterObject(user).getId());
        assertThrows(PrintException.class, () -> CloudPrinter.getPrinterByName(user, "pj-None"));
        assertEquals(serverDefault.getId(), CloudPrinter.getPrinterByName(user, true, "").getId());
        assertEquals(network.getId(), new SuitePrinter("pj-HP1", true).getPrinterObject(user).getId());

        // The profile's printer wins while its client is online.
        user.getDefaults().setPrinter(labels);
        user.save();
        assertEquals(labels.getId(), CloudPrinter.getPrinterByName(User.getuserbyid(user.getId()), false, "").getId());

        CloudPrinter.deletePrinter(labels.getId());
        assertEquals(List.of(office.getId()), CloudPrinter.getClientPrinters(client).stream()
                .map(CloudPrinter::getId).collect(Collectors.toList()));
    }

    @Test
    public void aJobWithoutPrinterNameGoesToTheServerDefaultAndKeepsItsStatus() throws Exception {
        User user = user("pj-job-user");
        File file = new File(FileHelper.getTempDir(), "pj-invoice-" + System.nanoTime() + ".txt");
        Files.writeString(file.toPath(), "invoice");
        List<NOMSFile> files = List.of(new NOMSFile(0, file.getAbsolutePath(), file.getName(), true, false));

        // No print service of that name on this machine: the job is stored as failed with the reason.
        Exception error = assertThrows(Exception.class,
                () -> PrintJob.CreateJob("127.0.0.1", user, new SuitePrinter("", false), files, 2, "", null));
        assertEquals("no printer services found!", error.getMessage());
        PrintJob job = DB.find(PrintJob.class).where().eq("fileName", file.getName()).findOne();
        assertEquals(serverDefault.getId(), job.getPrinter().getId());
        assertEquals("failed", job.getStatus());
        assertEquals("no printer services found!", job.getMessage());
        assertEquals(2, job.getCopies());
        assertTrue(PrintJob.getPage(1, 100, "id", OrderDir.DESC).getList().contains(job));

        List<NOMSFile> missing = List.of(new NOMSFile(0, file.getAbsolutePath() + ".gone", "gone.txt", true, false));
        assertThrows(PrintException.class,
                () -> PrintJob.CreateJob("127.0.0.1", user, new SuitePrinter("", false), missing, 1, "", null));
        assertEquals(0, DB.find(PrintJob.class).where().eq("fileName", "gone.txt").findCount());
    }
}
