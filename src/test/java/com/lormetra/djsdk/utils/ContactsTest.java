/*
 * Loads the contacts provider with Data rows for two raw contacts and checks both JSON lists
 * SystemUtils builds from them, including row grouping, ordering and how each row kind maps to a
 * field.
 */
package com.lormetra.djsdk.utils;

import static org.junit.Assert.assertEquals;

import com.normeren.petbeast.AppActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.start.ContactsStore;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    @Test
    public void contactListsReadTheContactsStore() {
        // AppActivity is launched first, as in the other SystemUtils tests, before any contact is
        // queried.
        Robolectric.buildActivity(AppActivity.class).setup();
        // Two contacts, each a raw contact with several Data rows; Bob's rows come first in the store.
        Robolectric.buildContentProvider(ContactsStore.class).create("com.android.contacts").get().load(List.of(
                "2,vnd.android.cursor.item/name,Bob,,", "2,vnd.android.cursor.item/phone_v2,222,3,",
                "1,vnd.android.cursor.item/name,Ann Lee,Ann,Lee", "1,vnd.android.cursor.item/phone_v2,111,2,",
                "1,vnd.android.cursor.item/note,friend,,", "2,vnd.android.cursor.item/phone_v2,333,2,",
                "2,vnd.android.cursor.item/nickname,bobby,,"));

        // In the simple list, contacts follow their first appearance in the store (contact 2 comes
        // first), phones keep their row order (222 before 333), and note and nickname rows are
        // left out.
        assertEquals("[{\"displayName\":\"Bob\",\"phoneList\":[\"222\",\"333\"]},"
                + "{\"displayName\":\"Ann Lee\",\"phoneList\":[\"111\"]}]", SystemUtils.getSimpleContactList());
        // The detailed list puts contact 1 first. Phone rows with type 2 in the fourth column
        // become mobile and those with type 3 become jobNum. The name row's fourth column goes to
        // lastname and its fifth to firstName. Fields with no value, such as contact 2's empty
        // name parts, are omitted.
        assertEquals("[{\"displayName\":\"Ann Lee\",\"firstName\":\"Lee\",\"lastname\":\"Ann\",\"mobile\":\"111\",\"remark\":\"friend\"},"
                + "{\"displayName\":\"Bob\",\"jobNum\":\"222\",\"mobile\":\"333\",\"nickName\":\"bobby\"}]",
                SystemUtils.getDetailContactList());
    }
}
