/*
 * Drives ImagePicker end to end under Robolectric. Each test sends a JSON pick request, answers
 * the activities the picker starts (album or camera, then crop) through the shadow activity, and
 * checks the saved file's pixel size, its leading signature bytes and the events posted to
 * UnityPlayer.messages. The helpers must run in the order pick, answer, crop, because each one
 * reads the next intent started for a result, and that intent only appears after the main looper
 * has been idled.
 */
package com.lormetra.djsdk.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.normeren.petbeast.AppActivity;
import com.unity3d.player.UnityPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.start.AlbumStore;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    /**
     * TemporaryFolder gives every test a fresh root, so savePath never holds a file left by an
     * earlier test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;
    private String savePath;

    @Before
    public void setUp() {
        // messages is a static list shared by all tests; clearing it keeps lastEvent from reading
        // an event left by a previous test.
        UnityPlayer.messages.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        // LaunchTest shows that setup sets currentActivity to the new activity, so this is the
        // same object ImagePicker is initialised with below.
        activity = UnityPlayer.currentActivity;
        ImagePicker.init(UnityPlayer.currentActivity);
        savePath = new File(tmp.getRoot(), "avatar").getPath();
    }

    /**
     * Height is always 8, so the size asked for is width by 8; for example, pick(0, 16, "png")
     * asks for a 16 by 8 PNG from the album.
     */
    private Intent pick(int source, int width, String format) {
        ImagePicker.pick("{\"sourceType\":" + source + ",\"savePath\":\"" + savePath + "\",\"width\":" + width
                + ",\"height\":8,\"format\":\"" + format + "\"}");
        // Returns null when the picker started nothing, which the cancel test uses to show that
        // bad arguments launch no activity.
        return next();
    }

    private Intent next() {
        // The picker's work is posted to the main looper, so the started intent exists only after
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow hands out each started intent once, so successive calls step through them and
        // a call after the last returns null.
        var started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    private void answer(Intent request, int result, Intent data) {
        // receiveResult delivers the result under the request code of the given intent; idling
        // afterwards runs whatever the picker posts next, such as the crop launch or the Unity
        // event.
        shadowOf(activity).receiveResult(request, result, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void writePng(File file) throws Exception {
        // A 30 by 20 image with every pixel zero. The saveToAlbum test expects these same
        // dimensions in the album copy.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /** Plays the crop: reads the image it is handed, writes it where it is told, answers OK. */
    private void crop() throws Exception {
        // The crop input is copied to savePath unchanged, so the 16 by 8 or 12 by 8 sizes checked
        // later must come from the picker after the crop answers, not from this copy.
        Intent crop = next();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(new File(savePath)), crop.getParcelableExtra("output"));
        Files.copy(new File(crop.getData().getPath()).toPath(), new File(savePath).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        answer(crop, Activity.RESULT_OK, null);
        // The finish event has to be the newest message, and its data echoes the savePath from the
        // request.
        JSONObject event = lastEvent();
        assertEquals("event_platform_pick_image_finish", event.getString("event"));
        assertEquals(savePath, event.getJSONObject("data").getString("savePath"));
    }

    private static JSONObject lastEvent() throws Exception {
        String message = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        // Parsing starts at the first brace, which skips whatever text precedes the JSON in a
        // message.
        return new JSONObject(message.substring(message.indexOf('{')));
    }

    private static void assertSaved(String path, int width, int height, int... magic) throws Exception {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is read, so outWidth and outHeight are filled without decoding any
        // pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // Comparing a single "WxH" string reports both dimensions in one failure message.
        assertEquals(width + "x" + height, opts.outWidth + "x" + opts.outHeight);
        byte[] saved = Files.readAllBytes(new File(path).toPath());
        // Java bytes are signed, so the mask is needed: without it, 0x89 would be read as -119 and
        // never equal 137.
        for (int i = 0; i < magic.length; i++) assertEquals(magic[i], saved[i] & 0xFF);
    }

    @Test
    public void albumPickIsCroppedSavedAtAskedSizeAndFormat() throws Exception {
        // Source 0 selects the album, which must use ACTION_PICK; the result is expected as 16 by
        // 8 with the PNG signature 0x89 'P' 'N' 'G'.
        Intent album = pick(0, 16, "png");
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File photo = tmp.newFile("photo.png");
        writePng(photo);
        // The album answers with the chosen image as the data Uri.
        answer(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        crop();
        assertSaved(savePath, 16, 8, 0x89, 'P', 'N', 'G');
    }

    @Test
    public void cameraPhotoIsCroppedAndSaved() throws Exception {
        // Source 1 selects the camera; the "jpg" format is checked through the JPEG start marker
        // 0xFF 0xD8.
        Intent camera = pick(1, 12, "jpg");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A capture answer carries no data, so the image is written to the EXTRA_OUTPUT Uri the
        // picker chose, before the result is sent.
        Uri capture = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(new File(capture.getPath()));
        answer(camera, Activity.RESULT_OK, null);
        crop();
        assertSaved(savePath, 12, 8, 0xFF, 0xD8);
    }

    @Test
    public void saveToAlbumPublishesAJpegOfTheImageAndNothingForAMissingFile() throws Exception {
        // The provider registered under the "media" authority records every image the picker
        // inserts, and published() exposes those records.
        AlbumStore album = Robolectric.buildContentProvider(AlbumStore.class).create("media").get();
        // A path with no file behind it publishes nothing and must not throw.
        ImagePicker.saveToAlbum(new File(tmp.getRoot(), "missing.png").getPath());
        assertTrue(album.published().isEmpty());
        File photo = tmp.newFile("photo.png");
        writePng(photo);
        ImagePicker.saveToAlbum(photo.getPath());
        assertEquals(1, album.published().size());
        // The album copy keeps the source's 30 by 20 size but is stored as JPEG even though the
        // source is PNG.
        assertSaved(album.published().values().iterator().next().getPath(), 30, 20, 0xFF, 0xD8);
    }

    @Test
    public void cancelSendsCancelAndBadArgsLaunchNothing() throws Exception {
        // A cancelled album pick sends the cancel event and starts no crop, which the null from
        // next() confirms.
        answer(pick(0, 16, "png"), Activity.RESULT_CANCELED, null);
        assertEquals("event_platform_pick_image_cancel", lastEvent().getString("event"));
        assertNull(next());
        // A width of 0 and a source type of 2 are both refused before any activity starts.
        assertNull(pick(0, 0, "png"));
        assertNull(pick(2, 16, "png"));
    }
}
