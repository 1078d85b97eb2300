/*
 * Checks that the stored download mark is tied to DefSetting.CD_USER: it holds only while the user
 * who set it is current, and after removal it is gone for that user too.
 */
package com.ixmenex.common.utils.preference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixmenex.common.utils.DefSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefPrefTest {

    /** A download counts for the user who made it; another user, or a failed download, needs a new one. */
    @Test
    public void downloadBelongsToItsUser() {
        // The preferences need a context before DefPref can read or write them.
        TypeSafePrefObj.init(RuntimeEnvironment.getApplication());
        DefSetting.CD_USER = "shop1";
        DefPref.setDownload();
        assertTrue(DefPref.isLastDownloadUserSame());
        DefSetting.CD_USER = "shop2";
        assertFalse(DefPref.isLastDownloadUserSame());
        DefSetting.CD_USER = "shop1";
        DefPref.removeDownload();
        assertFalse(DefPref.isLastDownloadUserSame());
    }
}
