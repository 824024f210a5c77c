package com.lormetra.djsdk.utils;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.normeren.petbeast.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /** The contacts store: two contacts, each a raw contact with several Data rows. */
    public static class Store extends ContentProvider {
        static final String NAME = "vnd.android.cursor.item/name", PHONE = "vnd.android.cursor.item/phone_v2";
        static final Object[][] DATA = {
                {1, NAME, "Ann Lee", "Ann", "Lee"}, {1, PHONE, "111", 2, null},
                {1, "vnd.android.cursor.item/note", "friend", null, null},
                {2, NAME, "Bob", null, null}, {2, PHONE, "222", 3, null}, {2, PHONE, "333", 2, null},
                {2, "vnd.android.cursor.item/nickname", "bobby", null, null}};

        @Override public Cursor query(Uri uri, String[] p, String sel, String[] a, String sort) {
            String path = uri.getPath();
            MatrixCursor c = new MatrixCursor(path.equals("/contacts") ? new String[]{"_id", "display_name"}
                    : new String[]{"raw_contact_id", "mimetype", "data1", "data2", "data3"});
            if (path.equals("/contacts")) {
                c.addRow(new Object[]{1, "Ann Lee"});
                c.addRow(new Object[]{2, "Bob"});
            }
            for (Object[] row : DATA) {
                if (path.equals("/data") || path.equals("/data/phones") && PHONE.equals(row[1])
                        && sel.equals("contact_id=" + row[0])) c.addRow(row);
            }
            return c;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactListsReadTheContactsStore() {
        Robolectric.buildActivity(AppActivity.class).setup();
        Robolectric.buildContentProvider(Store.class).create("com.android.contacts");

        assertEquals("[{\"displayName\":\"Ann Lee\",\"phoneList\":[\"111\"]},"
                + "{\"displayName\":\"Bob\",\"phoneList\":[\"222\",\"333\"]}]", SystemUtils.getSimpleContactList());
        assertEquals("[{\"displayName\":\"Ann Lee\",\"firstName\":\"Lee\",\"lastname\":\"Ann\",\"mobile\":\"111\",\"remark\":\"friend\"},"
                + "{\"displayName\":\"Bob\",\"jobNum\":\"222\",\"mobile\":\"333\",\"nickName\":\"bobby\"}]",
                SystemUtils.getDetailContactList());
    }
}
