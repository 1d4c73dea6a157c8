package com.draradex.pdfsign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.junit.Test;

import testsupport.TestKeys;

public class SignPDFTest {

    /** The signed file keeps the original bytes in front and holds one valid signature. */
    private PDSignature checkSigned(byte[] original, Path signed, X509Certificate cert) throws Exception {
        byte[] bytes = Files.readAllBytes(signed);
        assertArrayEquals(original, Arrays.copyOf(bytes, original.length));
        return TestKeys.checkSignature(bytes, cert);
    }

    @Test
    public void signsInvisiblyAndVisiblyWithAPkcs12Store() throws Exception {
        Path dir = Files.createTempDirectory("sign");
        Path store = TestKeys.pkcs12(dir.resolve("signer.p12"), "signer", "Sign-42");
        X509Certificate cert = TestKeys.certificate(store, "signer", "Sign-42");
        Path pdf = dir.resolve("invoice.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(pdf.toFile());
        }
        byte[] original = Files.readAllBytes(pdf);
        Path image = dir.resolve("sign.png");
        ImageIO.write(new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB), "png", image.toFile());

        SignPDF.regularSignature(pdf.toString(), store.toString(), "Sign-42", false, dir.resolve("plain.pdf").toString());
        checkSigned(original, dir.resolve("plain.pdf"), cert);

        SignPDF.VisibleSignature(pdf.toString(), store.toString(), "Sign-42", image.toString(), 100, 200, false,
                dir.resolve("visible.pdf").toString(), 1, -50);
        assertEquals("Security", checkSigned(original, dir.resolve("visible.pdf"), cert).getReason());
        try (PDDocument doc = PDDocument.load(dir.resolve("visible.pdf").toFile())) {
            PDSignatureField field = (PDSignatureField) doc.getDocumentCatalog().getAcroForm().getFields().get(0);
            assertTrue(field.getWidgets().get(0).getRectangle().getWidth() > 0);
            assertTrue(field.getWidgets().get(0).getAppearance() != null);
        }

        assertThrows(IOException.class, () -> SignPDF.regularSignature(pdf.toString(), store.toString(), "wrong",
                false, dir.resolve("refused.pdf").toString()));
    }
}
