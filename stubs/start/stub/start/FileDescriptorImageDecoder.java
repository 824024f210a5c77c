/*
 * Stand-in for the part of the platform's image decoder that Robolectric 4.18.1 lacks: a shadow of
 * android.graphics.ImageDecoder, named in robolectric.properties, so the start and the tests run
 * with it. On SDK 34 and later ImageDecoder.createSource(File) decodes through the native
 * nCreate(FileDescriptor, long, boolean, Source), which Robolectric's ShadowImageDecoder does not
 * implement (MediaStore.Images.Media.insertImage then fails). This one reads that file's bytes and
 * hands them to the shadow's own byte decoding; it decodes nothing itself.
 */
package stub.start;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
public class FileDescriptorImageDecoder extends ShadowImageDecoder {
    @Implementation(minSdk = 34)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source source) throws IOException {
        // Not closed: the decoder owns the file's stream, and closing this one would close the fd.
        byte[] bytes = new FileInputStream(fd).readAllBytes();
        return nCreate(bytes, 0, bytes.length, preferAnimation, source);
    }
}
