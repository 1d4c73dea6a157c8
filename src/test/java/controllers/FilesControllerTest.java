package controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import akka.actor.ActorSystem;
import akka.actor.Props;
import akka.stream.javadsl.Source;
import akka.util.ByteString;

import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.helpers.FileHelper;
import com.draradex.noms.app.system.FileServerHelper;
import com.draradex.noms.websocket.ClientsShared;
import com.draradex.noms.websocket.UserActor;
import com.draradex.noms.websocket.helpers.ServerDefines;
import com.draradex.noms.websocket.helpers.ServerHelpers;
import com.fasterxml.jackson.databind.JsonNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import models.system.StoredFile;
import models.users.UserClient;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;
import play.mvc.Http;
import play.mvc.Result;
import play.test.Helpers;
import play.utils.UriEncoding;

import testsupport.TestDb;

public class FilesControllerTest {

    @BeforeClass
    public static void setUp() {
        TestDb.start();
    }

    private static Result get(String uri) {
        return Helpers.route(TestDb.app(), Helpers.fakeRequest("GET", uri));
    }

    private static byte[] bytes(Result result) {
        return Helpers.contentAsBytes(result, TestDb.app().asScala().materializer()).toArray();
    }

    private static StoredFile storedFile(String name, byte[] content) throws Exception {
        File tmp = FileHelper.createTempFile("web", FileHelper.extension(name));
        Files.write(tmp.toPath(), content);
        return StoredFile.addFile(tmp, name, StoredFileLabel.REPORTRUN, "", true);
    }

    /** Swaps the last character of the token segment in a link. */
    private static String badToken(String link, int tokenSegment) {
        String[] parts = link.split("/", -1);
        String token = parts[tokenSegment];
        parts[tokenSegment] = token.substring(0, token.length() - 1) + (token.endsWith("A") ? "B" : "A");
        return String.join("/", parts);
    }

    @Test
    public void fileLinkServesTheStoredFileOnlyWithItsToken() throws Exception {
        StoredFile file = storedFile("invoice.txt", "Invoice 4401".getBytes(StandardCharsets.UTF_8));
        String link = FileServerHelper.generateDownloadLink(file);

        Result result = get(link);
        assertEquals(Helpers.OK, result.status());
        assertEquals("Invoice 4401", new String(bytes(result), StandardCharsets.UTF_8));

        assertEquals(Helpers.BAD_REQUEST, get(badToken(link, 5)).status());
    }

    @Test
    public void thumbnailLinkServesAJpegOnlyWithItsToken() throws Exception {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StoredFile file = storedFile("logo.png", png.toByteArray());
        String link = FileServerHelper.generateThumbnailLink(file);

        Result result = get(link);
        assertEquals(Helpers.OK, result.status());
        BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(bytes(result)));
        assertEquals(200, thumb.getWidth());
        assertEquals(150, thumb.getHeight());

        assertEquals(Helpers.BAD_REQUEST, get(badToken(link, 5)).status());
    }

    @Test
    public void serverDownloadServesThePathOnlyWithItsToken() throws Exception {
        File dir = new File(FileHelper.getWorkingDir(), "run dir");
        dir.mkdirs();
        File file = new File(dir, "log 1.txt");
        Files.write(file.toPath(), "run log".getBytes(StandardCharsets.UTF_8));
        String link = ServerHelpers.generateDownloadLink(file.getAbsolutePath(), "run, log.txt");
        // As a browser sends it: the name segment percent-encoded.
        int comma = link.indexOf(',');
        link = link.substring(0, comma + 1) + UriEncoding.encodePathSegment(link.substring(comma + 1), StandardCharsets.UTF_8);

        Result result = get(link);
        assertEquals(Helpers.OK, result.status());
        assertEquals("run log", new String(bytes(result), StandardCharsets.UTF_8));
        assertTrue(result.header("Content-Disposition").orElse(""), result.header("Content-Disposition").orElse("").contains("run, log.txt"));

        assertEquals(Helpers.BAD_REQUEST, get(badToken(link, 4)).status());
    }

    @Test
    public void clientUploadGivesTheStoredFileIdsToAConnectedClientOnly() throws Exception {
        ActorSystem system = TestDb.app().injector().instanceOf(ActorSystem.class);
        system.actorOf(Props.create(UserActor.class, system.deadLetters(), "127.0.0.1"));
        UserActor actor = null;
        for (int i = 0; i < 200 && actor == null; i++) {
            Thread.sleep(10);
            actor = ClientsShared.onlineUsers.values().stream().findFirst().orElse(null);
        }
        actor.setClient(new UserClient());

        List<Http.MultipartFormData.Part<Source<ByteString, ?>>> parts = List.of(new Http.MultipartFormData.FilePart<>(
                "file", "README", "text/plain", Source.single(ByteString.fromString("local file"))));

        Result result = Helpers.route(TestDb.app(), Helpers.fakeRequest("POST", "/api/client/upload")
                .header(ServerDefines.HEADER_CLIENT_TOKEN, actor.getToken())
                .bodyMultipart(parts, play.libs.Files.singletonTemporaryFileCreator(), TestDb.app().asScala().materializer()));
        assertEquals(Helpers.contentAsString(result), Helpers.OK, result.status());
        JsonNode files = Json.parse(Helpers.contentAsString(result)).get("files");
        StoredFile stored = StoredFile.getbyid(files.get(0).get("id").asLong());
        assertEquals("README", stored.getFileName());
        assertEquals("local file", Files.readString(new File(stored.getFileFullPath()).toPath()));

        result = Helpers.route(TestDb.app(), Helpers.fakeRequest("POST", "/api/client/upload")
                .header(ServerDefines.HEADER_CLIENT_TOKEN, "no-such-token")
                .bodyMultipart(parts, play.libs.Files.singletonTemporaryFileCreator(), TestDb.app().asScala().materializer()));
        assertEquals(Helpers.BAD_REQUEST, result.status());
    }
}
