// Stand-in for the command-line entry of the separate Excel/Word library (b2ms-2.0.jar), which no
// registry serves: "java ... com.draradex.b2ms.main.B2msMain <b2ms xml>" writes the .xlsx it names.
package com.draradex.b2ms.main;

import com.draradex.b2ms.models.B2msInput;
import com.draradex.b2ms.tabular.ExcelSet;

public class B2msMain {

    /**
     * Exits 0 when the workbook was written, 1 with the error on the standard error otherwise.
     */
    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("Usage: B2msMain <b2ms xml file>");
            System.exit(1);
        }
        try {
            new ExcelSet().NewImportFile(new B2msInput(args[0]), null);
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }
}
