/*
 * Signs a PDF file with a key from a PKCS12 keystore, either invisibly or with an image stamp on a
 * page, using the PDFBox example signer classes. Both methods load the keystore and build an
 * optional time-stamp client from AppConfig.signature_tsa. They then hand the input and output
 * paths to the signer. They share no state, so each call reads the keystore file and the config
 * value afresh.
 */
package com.draradex.pdfsign;

import com.draradex.core.helpers.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.pdfbox.examples.signature.CreateSignature;
import org.apache.pdfbox.examples.signature.CreateVisibleSignature;
import org.apache.pdfbox.examples.signature.TSAClient;

public class SignPDF {
    
    /**
     * Creates a detached signature with no visible appearance; the same password char array is
     * passed both to KeyStore.load and to CreateSignature.
     */
    public static void regularSignature(final String pdfFile, final String signFile, final String signPassword, final boolean externalSig, final String signedPdf) throws IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException, UnrecoverableKeyException {
        
        KeyStore keystore = KeyStore.getInstance("PKCS12");
        char[] password = signPassword.toCharArray();
        // A wrong password or a file that is not PKCS12 makes load throw, and try-with-resources
        // closes the stream either way.
        try (FileInputStream ksStream = new FileInputStream(signFile)) {
            keystore.load(ksStream, password);
        }
        
        TSAClient tsaClient = null;
        // A non-empty TSA setting yields a SHA-256 time-stamp client with null credentials, and an
        // empty one leaves tsaClient null for the signer. A malformed value throws
        // MalformedURLException, which is an IOException.
        if (!AppConfig.signature_tsa.isEmpty()) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            tsaClient = new TSAClient(new URL(AppConfig.signature_tsa), null, null, digest);
        }
        
        CreateSignature signing = new CreateSignature(keystore, password);
        signing.setExternalSigning(externalSig);

        File inFile = new File(pdfFile);
        File outFile = new File(signedPdf);
        signing.signDetached(inFile, outFile, tsaClient);
        
    }
    
    public static void VisibleSignature(final String pdfFile, final String signFile, final String signPassword, final String signImg, final int x, final int y, final boolean externalSig, final String signedPdf, final int pageNo, final int zoomPercent) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, UnrecoverableKeyException {
        
        File ksFile = new File(signFile);
        KeyStore keystore = KeyStore.getInstance("PKCS12");
        char[] pin = signPassword.toCharArray();
        try (FileInputStream ksStream = new FileInputStream(ksFile)) {
            keystore.load(ksStream, pin);
        }
        
        TSAClient tsaClient = null;
        if (!AppConfig.signature_tsa.isEmpty()) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            tsaClient = new TSAClient(new URL(AppConfig.signature_tsa), null, null, digest);
        }
        
        File documentFile = new File(pdfFile);        
        // The signer gets a clone of the PIN array, so it does not share the array held in pin.
        CreateVisibleSignature signing = new CreateVisibleSignature(keystore, pin.clone());
        
        File signedDocumentFile = new File(signedPdf);
        
        // The image stream stays open until signPDF returns, because every signer call sits inside
        // this try block; pageNo goes both to the designer and to the signature properties.
        try (FileInputStream imageStream = new FileInputStream(signImg)) {
            signing.setVisibleSignDesigner(pdfFile, x, y, zoomPercent, imageStream, pageNo);
            // The three text arguments are fixed literals, not taken from the caller.
            signing.setVisibleSignatureProperties("name", "location", "Security", 0, pageNo, true);
            signing.setExternalSigning(externalSig);
            signing.signPDF(documentFile, signedDocumentFile, tsaClient);
        }
    }

}
