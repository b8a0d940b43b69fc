package com.zalnelia.android.library.base.rating;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zalnelia.android.library.base.R;

/**
 * Asks for an app rating at most once per saved rating. The call counter and rating are stored in
 * the default SharedPreferences; only the shown-dialog flag lives in memory.
 */
public final class RatingStars {

    private static final String TAG_FRAGMENT_RATING = "RatingStars.Tag.TAG_FRAGMENT_RATING";
    private static final String KEY_RATING = "RatingStars.Key.KEY_RATING";
    private static final String KEY_TIME_TRY_TO_RATE = "RatingStars.Key.KEY_TIME_TRY_TO_RATE";

    /**
     * Static, so it only lasts as long as the process. Once the dialog is shown, later calls
     * return false until the process restarts, even if the dialog was dismissed without a rating.
     */
    private static boolean ratingDialogShown = false;

    private RatingStars() {

    }

    /**
     * Ask to the user to rate the application.
     * If the user already rated, nothing happen.
     *
     * @param context        Need to have a context!
     * @param dialogTitle    The title of the dialog asking to rate the application.
     * @param fragmentManager The FragmentManager to show the RatingStarsDialogFragment.
     * @return {@code True} if the dialog is opened. {@code False} if the dialog
     * is not opened.
     */
    public static boolean askRating(@NonNull final Context context,
                                    final int numberOfCallToShowDialog,
                                    @StyleRes final int themeDialogId,
                                    final String dialogTitle,
                                    final FragmentManager fragmentManager) {
        return askRating(context, numberOfCallToShowDialog, themeDialogId, dialogTitle, R.layout.fragment_rating_stars, R.id.fragment_rating_rating_stars_rating_bar, fragmentManager);
    }

    /**
     * Ask to the user to rate the application.
     * If the user already rated, nothing happen.
     *
     * @param context         Need to have a context!
     * @param dialogLayoutId  The layout of the dialog asking to rate the application. The layout
     *                        should have a rating bar.
     * @param dialogRatingBarId The rating bar inside the dialog asking to rate the application to
     *                        get the rating value.
     * @param fragmentManager The FragmentManager to show the RatingStarsDialogFragment.
     * @return {@code True} if the dialog is opened. {@code False} if the dialog
     * is not opened.
     */
    public static boolean askRating(@NonNull final Context context,
                                    final int numberOfCallToShowDialog,
                                    @StyleRes final int themeDialogId,
                                    final String dialogTitle,
                                    @LayoutRes final int dialogLayoutId,
                                    @IdRes final int dialogRatingBarId,
                                    final FragmentManager fragmentManager) {

        final boolean hasSavedRating = RatingStars.hasSavedRating(context);

        // Any saved rating, even 0, stops all further asking.
        if (hasSavedRating) {
            return false;
        }

        if (ratingDialogShown) {
            return false;
        }

        final int tryToRateCount = RatingStars.getTryToRateCount(context);
        // The stored count is the number of earlier calls that got this far. With
        // numberOfCallToShowDialog = 3, counts 0 and 1 skip and count 2 shows, so the dialog opens
        // on the 3rd, 6th, ... call. A value of 1 shows on every call, and 0 throws
        // ArithmeticException.
        if ((tryToRateCount+1) % numberOfCallToShowDialog != 0) {
            RatingStars.incrementTryToRateCount(context);
            return false;
        }
        // The showing call also advances the counter, so the next show needs a full new cycle. It
        // is advanced before the fragment checks below, so a call refused by those checks still
        // uses up its turn.
        RatingStars.incrementTryToRateCount(context);

        final Fragment dialogFragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_RATING);

        // An attached dialog under the same tag is already on screen; showing it again would
        // duplicate it.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            return false;
        }

        // A fragment of another type holding this tag blocks the dialog rather than being
        // replaced.
        if (dialogFragment != null && !(dialogFragment instanceof DialogFragment)) {
            return false;
        }

        // A detached fragment found by tag is reused as is. It keeps its own arguments, not the
        // ones passed to this call.
        DialogFragment dialog = (DialogFragment) dialogFragment;
        if (dialog == null) {
            dialog = RatingStarsDialogFragment.newInstance(themeDialogId, dialogTitle, dialogLayoutId, dialogRatingBarId);
        }
        dialog.show(fragmentManager, TAG_FRAGMENT_RATING);
        ratingDialogShown = true;
        return true;
    }

    /**
     * Saves the rating value in the Default Share Preferences.
     *
     * @param context The context.
     * @param rating  The rating, a value between 0 and 5.
     * @return {@code True} if the rating is saved. {@code False} if not.
     */
    static boolean saveRating(@NonNull final Context context, final float rating) {
        // Written as a negated range so NaN is rejected too, since every comparison with NaN is
        // false.
        if (!(rating >= 0 && rating <= 5)) {
            throw new IllegalArgumentException("Rating should be between 0 and 5. Found " + rating);
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(KEY_RATING, rating);
        // commit() writes synchronously and reports whether the write succeeded.
        return editor.commit();
    }

    /**
     * Get the saved rating value in the Default Share Preferences.
     *
     * @param context The context.
     * @return The rating that was registered before.
     * If there is no registered rating, returns -1.
     */
    private static float getSavedRating(@NonNull final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 marks "no rating". saveRating rejects negatives, so a stored value can never equal
        // it.
        return preferences.getFloat(KEY_RATING, -1f);
    }

    /**
     * @param context The context.
     * @return {@code True} if there is a saved rating in the Default Share Preferences.
     * {@code False} if there isn't save rating in the Default Share Preferences.
     */
    private static boolean hasSavedRating(@NonNull final Context context) {
        // Exact float comparison against the -1 sentinel.
        return Float.compare(getSavedRating(context), -1) != 0;
    }

    private static int getTryToRateCount(@NonNull final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(KEY_TIME_TRY_TO_RATE, 0);
    }

    /**
     * Read-then-write of the counter. The returned success flag is not used by askRating.
     */
    private static boolean incrementTryToRateCount(@NonNull final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final int nextTryToRateCount = preferences.getInt(KEY_TIME_TRY_TO_RATE, 0) + 1;
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_TIME_TRY_TO_RATE, nextTryToRateCount);
        return editor.commit();
    }
}
