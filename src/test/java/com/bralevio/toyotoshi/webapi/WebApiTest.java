/*
 * Tests the web API classes against a StubBackend, which each test starts and the @After hook
 * stops, and once with no backend at all. HTTPJsonReader.statusCode and HTTPDownloader.getStatus
 * are static and hold only the outcome of the last call, so each one is asserted right after the
 * call it describes. JSON calls answer a Map or null, and downloads write the body to the target
 * file.
 */
package com.bralevio.toyotoshi.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.bralevio.toyotoshi.Backend;
import com.bralevio.toyotoshi.config.Hardcode;
import com.bralevio.toyotoshi.model.Device;

import java.io.File;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class WebApiTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubBackend backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    private void startBackend() throws Exception {
        backend = Backend.start();
    }

    @Test
    public void theBackendCallsGetAndPostJson() throws Exception {
        startBackend();
        Map registered = new DeviceRegister(context).read("android");
        assertEquals("1", registered.get("id"));
        // A second registration gets the next id, 2.
        assertEquals("2", new DeviceRegister(context).read("android").get("id"));

        Device device = new Device(1);
        device.setToken("token-1");
        assertEquals(true, new TokenPush(context, device).read().get("success"));
        assertEquals("token-1", backend.getToken(1));
        Device stranger = new Device(99);
        stranger.setToken("token-99");
        // The stub accepts only the ids it issued, so id 99 comes back with success false, not as
        // an error.
        assertEquals(false, new TokenPush(context, stranger).read().get("success"));

        BackendGlue glue = new BackendGlue(context);
        assertEquals(3, ((List) glue.read().get("branches")).size());
        ArrayList<Map> models = glue.readModels(2);
        assertEquals(2, models.size());
        // Models for brand 2 come back as maps whose brand_id is the string "2".
        assertEquals("2", models.get(0).get("brand_id"));
        assertEquals(200, HTTPJsonReader.statusCode);
    }

    @Test
    public void aRejectedFormKeepsItsStatusAndBody() throws Exception {
        startBackend();
        List<SimpleEntry> form = new ArrayList<>();
        form.add(new SimpleEntry("name", "Ana"));
        form.add(new SimpleEntry("email", "not-an-email"));
        form.add(new SimpleEntry("comment", null));
        form.add(new SimpleEntry("device_id", 1L));

        // The 406 answer still gets parsed, so the caller receives a validation map with one list
        // of messages per bad field. The missing last_name counts as bad, and the valid name is
        // absent.
        Map rejected = new BackendGlue(context).write(form);

        assertEquals(406, HTTPJsonReader.statusCode);
        assertTrue(HTTPJsonReader.getRawBody().contains("validation"));
        Map validation = (Map) rejected.get("validation");
        assertEquals(List.of("Formato de correo no válido"), validation.get("email"));
        assertEquals(List.of("Campo obligatorio"), validation.get("last_name"));
        assertFalse(validation.containsKey("name"));
        // An unknown path answers 404, and the call gives null instead of a map.
        assertNull(HTTPJsonReader.queryMap(context, Hardcode.BACKEND_URL + "/ws/missing.ws"));
        assertEquals(404, HTTPJsonReader.statusCode);
    }

    @Test
    public void withoutABackendEveryCallAnswersNull() {
        assertNull(new DeviceRegister(context).read("android"));
        // With nothing listening, no HTTP status arrives and statusCode reads 0.
        assertEquals(0, HTTPJsonReader.statusCode);
        assertNull(new BackendGlue(context).read());
        File target = new File(context.getFilesDir(), "logo");
        assertNull(HTTPDownloader.get(context, Hardcode.BACKEND_URL + "/ws/logo.ws?id=1", target));
        // A failed connection reports IO_ERROR, unlike the HTTP_ERROR of a server that answers
        // with a failure.
        assertEquals(HTTPDownloader.Status.IO_ERROR, HTTPDownloader.getStatus());
    }

    @Test
    public void aDownloadSavesTheBodyAndAFailedOneNoFile() throws Exception {
        startBackend();
        File logo = new File(context.getFilesDir(), "logos/1");
        Map saved = HTTPDownloader.get(context, Hardcode.BACKEND_URL + "/ws/logo.ws?id=1", logo);

        assertEquals(HTTPDownloader.Status.OK, HTTPDownloader.getStatus());
        // The returned map reports the number of bytes written, which equals the file length.
        assertEquals(logo.length(), saved.get("bytes"));
        // Decoding the saved file as a bitmap 48 pixels high shows that the bytes arrived whole.
        assertEquals(48, BitmapFactory.decodeFile(logo.getPath()).getHeight());

        File missing = new File(context.getFilesDir(), "logos/9");
        assertNull(HTTPDownloader.get(context, Hardcode.BACKEND_URL + "/ws/logo.ws?id=9", missing));
        assertEquals(HTTPDownloader.Status.HTTP_ERROR, HTTPDownloader.getStatus());
        // A failed download leaves no file at the target path.
        assertFalse(missing.exists());
    }
}
