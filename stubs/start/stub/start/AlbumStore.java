/*
 * Stand-in for the device's media store (the content provider of the authority "media"), with what
 * MediaStore.Images.Media.insertImage uses: insert gives the next row's Uri
 * (content://media/external/images/media/N), openFile opens that row's file in a folder of the
 * store's own under the temp folder, update with is_pending 0 publishes the row, delete drops the
 * row and its file. The start creates it and prints each published image; ImagePickerTest fills it.
 */
package stub.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AlbumStore extends ContentProvider {
    private File folder;
    private long last;
    private final Map<Long, File> rows = new HashMap<>();
    private final Map<Uri, File> published = new LinkedHashMap<>();

    /** The published images, in the order they were published. */
    public Map<Uri, File> published() {
        return published;
    }

    @Override
    public boolean onCreate() {
        try {
            folder = Files.createTempDirectory("album").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.put(++last, new File(folder, last + ".jpg"));
        return ContentUris.withAppendedId(uri, last);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = rows.get(ContentUris.parseId(uri));
        if (file == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        File file = rows.get(ContentUris.parseId(uri));
        if (file == null || !Integer.valueOf(0).equals(values.getAsInteger(MediaStore.MediaColumns.IS_PENDING))) return 0;
        published.put(uri, file);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        File file = rows.remove(ContentUris.parseId(uri));
        if (file == null) return 0;
        published.remove(uri);
        file.delete();
        return 1;
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) { return null; }
    @Override public String getType(Uri uri) { return null; }
}
