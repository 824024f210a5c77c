/*
 * Stand-in for the device's contacts store (the content provider of com.android.contacts): it holds
 * ContactsContract.Data rows, one a line "RAW_CONTACT_ID,MIMETYPE,DATA1,DATA2,DATA3" (empty for
 * none), one contact per raw contact, and answers the three queries that SystemUtils makes:
 * Contacts (_id, display_name from the name row), Data sorted by the column asked, and Phone rows
 * with "contact_id=N". The start's `contacts FILE` and ContactsTest fill it.
 */
package stub.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactsStore extends ContentProvider {
    private static final String[] COLUMNS = {"raw_contact_id", "mimetype", "data1", "data2", "data3"};
    private final List<String[]> rows = new ArrayList<>();

    /** Replaces the store's rows with these lines. */
    public void load(List<String> lines) {
        rows.clear();
        for (String line : lines) {
            if (line.isBlank()) continue;
            String[] row = line.split(",", -1);
            for (int i = 0; i < row.length; i++) row[i] = row[i].isEmpty() ? null : row[i];
            rows.add(row);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (uri.getPath().equals("/contacts")) {
            Map<String, String> names = new LinkedHashMap<>();
            for (String[] row : rows) {
                names.putIfAbsent(row[0], null);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(row[1])) names.put(row[0], row[2]);
            }
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name"});
            names.forEach((id, name) -> c.addRow(new Object[] {id, name}));
            return c;
        }
        MatrixCursor c = new MatrixCursor(COLUMNS);
        List<String[]> found = new ArrayList<>();
        for (String[] row : rows) {
            if (uri.getPath().equals("/data") || Phone.CONTENT_ITEM_TYPE.equals(row[1])
                    && ("contact_id=" + row[0]).equals(selection)) found.add(row);
        }
        int by = sort == null ? -1 : List.of(COLUMNS).indexOf(sort);
        // Numbers sort by value, text by its letters, empty first.
        if (by >= 0) found.sort(Comparator.comparing(row -> row[by] == null ? "" : row[by].matches("\\d+")
                ? String.format("%20s", row[by]) : row[by]));
        found.forEach(c::addRow);
        return c;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
