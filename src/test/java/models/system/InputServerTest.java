package models.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draradex.core.defines.OrderDir;
import com.draradex.noms.acls.ACLRebuildCacheExecutor;

import java.util.List;
import java.util.stream.Collectors;

import models.users.User;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.SystemAcl;
import testsupport.TestDb;

public class InputServerTest {

    private static User admin;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDb.start();
        admin = SystemAcl.admin();
    }

    private static InputServer saveServer(String licence, InputServer master, InputServerSystemTypes type) {
        InputServer server = new InputServer();
        server.setName("is-" + licence);
        server.setHostname("is-" + licence);
        server.setLicencekey(licence);
        server.setVersion("10.6");
        server.setSystemType(type);
        server.setMaster(master);
        server.setActivated(true);
        server.save();
        return server;
    }

    @Test
    public void anUnknownLicenceIsRegisteredOnceAsANewServerNotActivated() throws Exception {
        InputServer server = InputServer.initServer("IS-NEW-1", "is-host-new", "10.7", InputServerSystemTypes.INFOR_M3, null);

        InputServer read = InputServer.getbyid(server.getId());
        assertFalse(read.isActivated());
        assertEquals("is-host-new", read.getName());
        assertEquals("10.7", read.getVersion());
        assertEquals(InputServerSystemTypes.INFOR_M3, read.getSystemType());
        assertNotNull(read.getAcl());

        InputServer again = InputServer.initServer("IS-NEW-1", "is-host-new", "10.8", InputServerSystemTypes.INFOR_M3, null);
        assertEquals(server.getId(), again.getId());
        assertEquals("10.7", InputServer.getbyid(server.getId()).getVersion());
        assertEquals(server.getId(), InputServer.getServerByLicenseKey("IS-NEW-1").getId());

        // Lookups: by name, in the admin's page; not in the list of activated servers.
        assertEquals(server.getId(), InputServer.getServerByName("is-host-new").getId());
        ACLRebuildCacheExecutor.waitForActiveFinish();
        List<Integer> page = InputServer.getPage(admin, "is-host-n", 1, 10, "name", OrderDir.ASC).getList()
                .stream().map(InputServer::getId).collect(Collectors.toList());
        assertEquals(List.of(server.getId()), page);
        assertFalse(InputServer.getList(null, true).stream().anyMatch(s -> s.getId() == server.getId()));
        assertTrue(InputServer.getList(null, false).stream().anyMatch(s -> s.getId() == server.getId()));
    }

    @Test
    public void anActivatedSlaveUpdatesItsAgentAndContinuesWithItsMaster() throws Exception {
        InputServer master = saveServer("IS-MASTER", null, InputServerSystemTypes.INFOR_LN);
        InputServer slave = saveServer("IS-SLAVE", master, InputServerSystemTypes.OLD_INFORV);
        InputServer oldSap = saveServer("IS-OLDSAP", null, InputServerSystemTypes.OLD_SAP);

        InputServer server = InputServer.initServer("IS-SLAVE", "is-IS-SLAVE", "10.7", InputServerSystemTypes.INFOR_LN, null);

        assertEquals(master.getId(), server.getId());
        InputServer updated = InputServer.getbyid(slave.getId());
        assertEquals("10.7", updated.getVersion());
        assertEquals(InputServerSystemTypes.INFOR_LN, updated.getSystemType());
        assertEquals(1, InputServer.getNumSlaves(master));
        assertTrue(InputServer.getList(null, true).stream().anyMatch(s -> s.getId() == master.getId()));
        assertTrue(InputServer.getAllActivated().getList().stream().anyMatch(s -> s.getId() == master.getId()));

        // An old system type is migrated even when the version is the same.
        InputServer.initServer("IS-OLDSAP", "is-IS-OLDSAP", "10.6", InputServerSystemTypes.SAP, null);
        assertEquals(InputServerSystemTypes.SAP, InputServer.getbyid(oldSap.getId()).getSystemType());
    }
}
