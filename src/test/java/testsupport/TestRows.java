package testsupport;

import com.draradex.core.defines.db.ReportMode;

import models.reports.Report;
import models.system.InputServer;
import models.system.InputServerSystemTypes;
import models.users.User;

/** Rows that the tests save themselves: an activated input server, a report. */
public class TestRows {

    /** An activated LN input server with this name and hostname, licence "LIC-" + name. */
    public static InputServer inputServer(String name) {
        InputServer server = new InputServer();
        server.setName(name);
        server.setHostname(name);
        server.setLicencekey("LIC-" + name);
        server.setVersion("10.7");
        server.setSystemType(InputServerSystemTypes.INFOR_LN);
        server.setActivated(true);
        server.save();
        return server;
    }

    public static Report report(InputServer server, User user, String code, String name) {
        Report report = new Report(ReportMode.REPORT, name, server, code);
        report.setCreatedby(user);
        report.setUpdatedby(user);
        report.save();
        return report;
    }
}
