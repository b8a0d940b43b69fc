/*
 * Tests the rating prompt in a FragmentActivity. askRating shows the dialog only on a given call
 * count and only once per process, and a confirmed rating is saved so later asks return false. The
 * shown flag is static, so each test clears it by reflection before starting, and again before
 * checking that a saved rating stops the prompt. Four stars lead to a thanks toast and a
 * store-page intent; two stars lead to a support toast and no intent.
 */
package com.zalnelia.android.library.base.rating;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.RatingBar;

import com.zalnelia.android.library.base.R;
import com.zalnelia.android.library.base.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingStarsTest {

    private static final int THEME = android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert;

    private FragmentActivity activity;

    /**
     * The shown flag lasts as long as the process, so as long as the sandbox here.
     */
    private static void resetShown() throws Exception {
        TestSupport.setStatic(RatingStars.class, "ratingDialogShown", false);
    }

    @Before
    public void setUp() throws Exception {
        resetShown();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Idles the looper after asking so that pending fragment work runs and the dialog is showing
     * before the caller checks it.
     */
    private boolean ask(final int numberOfCallToShowDialog) {
        final boolean shown = RatingStars.askRating(activity, numberOfCallToShowDialog, THEME, "Rate",
                activity.getSupportFragmentManager());
        shadowOf(getMainLooper()).idle();
        return shown;
    }

    private void rateAndConfirm(final float stars) {
        // Takes the most recently shown dialog, so this is only valid right after an ask that
        // returned true.
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.fragment_rating_rating_stars_rating_bar)).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void theDialogOpensOnTheNthCallAndFourStarsOpenTheStore() throws Exception {
        // With a count of 2, the first call only counts and the second shows the dialog.
        assertFalse(ask(2));
        assertTrue(ask(2));
        rateAndConfirm(4);

        assertEquals(activity.getString(R.string.rating_thanks), ShadowToast.getTextOfLatestToast());
        // Four stars start a VIEW intent on the store page for this package.
        final Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                store.getDataString());
        // A saved rating stops the asking.
        resetShown();
        // The flag is cleared, so only the saved rating can make this ask return false.
        assertFalse(ask(1));
    }

    @Test
    public void twoStarsAreSavedAndOpenNothing() throws Exception {
        assertTrue(ask(1));
        rateAndConfirm(2);

        assertEquals(activity.getString(R.string.rating_please_use_support), ShadowToast.getTextOfLatestToast());
        // Two stars start no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        resetShown();
        // Two stars are saved as well, so asking stops here too.
        assertFalse(ask(1));
    }
}
