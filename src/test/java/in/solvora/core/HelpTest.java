/*
 * Checks that help alerts sent through SolvoraHelp reach the test server as multipart fields under
 * the sender's emp id. It also checks that an unreachable server ends in the failure callback and
 * that building an alert needs a session.
 */
package in.solvora.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.squareup.okhttp.MediaType;

import in.solvora.core.sos.SolvoraHelp;
import in.solvora.stub.StubServer;

import org.apache.commons.fileupload.FileItem;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class HelpTest extends ServerTest {

    /**
     * Sending is asynchronous, so this waits for the single callback on the main looper before the
     * test reads events or the server.
     */
    private Calls send(SolvoraHelp.Builder builder) throws Exception {
        Calls calls = new Calls();
        builder.setCallBack(calls).build().sendHelp();
        await(calls, 1);
        return calls;
    }

    @Test
    public void alertWithItsFileReachesTheServer() throws Exception {
        login("E100", "secret");
        // The photo is written to the app's cache dir so the upload reads a real file; its bytes
        // come back in the file part and are compared byte for byte.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        Files.write(photo.toPath(), bytes);

        Calls calls = send(new SolvoraHelp.Builder(app).withMessage("Cab stopped")
                .withLocation(new double[]{12.97, 77.59}).withAddress("MG Road")
                .attachFile(photo, MediaType.parse("image/jpeg")));

        assertEquals(Arrays.asList("alert raised"), calls.events);
        StubServer.Alert alert = server.alerts.get(0);
        assertEquals("E100", alert.empId);
        assertEquals("Cab stopped", alert.parts.get("message").getString());
        assertEquals("12.97", alert.parts.get("latitude").getString());
        assertEquals("77.59", alert.parts.get("longitude").getString());
        assertEquals("MG Road", alert.parts.get("address").getString());
        FileItem file = alert.parts.get("file");
        assertEquals("photo.jpg", file.getName());
        assertEquals("image/jpeg", file.getContentType());
        assertArrayEquals(bytes, file.get());
    }

    @Test
    public void alertWithoutFileNoServerOrNoSession() throws Exception {
        login("E100", "secret");
        SolvoraHelp.Builder builder = new SolvoraHelp.Builder(app).withMessage("Help");
        assertEquals(Arrays.asList("alert raised"), send(builder).events);
        assertEquals("Help", server.alerts.get(0).parts.get("message").getString());
        // Without attachFile, no file part is sent.
        assertNull(server.alerts.get(0).parts.get("file"));

        // The same builder is reused; the server address is read at send time, so this send fails.
        noServer();
        assertEquals(Arrays.asList("alert failed"), send(builder).events);

        // After logout, build itself throws SecurityException, before anything is sent.
        Solvora.logout();
        try {
            builder.build();
            fail();
        } catch (SecurityException expected) {
        }
    }
}
