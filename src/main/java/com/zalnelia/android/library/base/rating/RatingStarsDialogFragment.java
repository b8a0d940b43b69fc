/*
 * Shows a star-rating dialog whose theme, title, layout and rating bar id are passed as fragment
 * arguments by newInstance, so they are still there when the fragment is recreated. onCreateDialog
 * reads them back, inflates the layout and sets up three outcomes. Confirming saves the bar's
 * value through RatingStars.saveRating and, at 4 stars or more, opens the store listing. Declining
 * or cancelling only dismisses. Once a rating is saved, RatingStars.askRating returns false before
 * showing anything again.
 */
package com.zalnelia.android.library.base.rating;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import com.zalnelia.android.library.base.R;
import com.zalnelia.android.library.base.store.StoreUtils;

/**
* Class rate application Fragment.
* Creation -> show -> onCreateDialog ->
*              if onPositiveClick   -> saveRating
*                                   -> goToPlayStore (if the rating is at least 4)
*              if onNegativeClick   -> dismiss
*              else -> onCancel
*                   -> dismiss.
*/
public class RatingStarsDialogFragment extends DialogFragment {

    /**
     * newInstance writes all four keys and onCreateDialog requires all four, so a new argument
     * must be added in both places.
     */
    private static final String ARGS_THEME = "RatingFragment.Args.ARGS_THEME";
    private static final String ARGS_TITLE = "RatingFragment.Args.ARGS_TITLE";
    private static final String ARGS_LAYOUT_ID = "RatingFragment.Args.ARGS_LAYOUT_ID";
    private static final String ARGS_RATING_BAR_ID = "RatingFragment.Args.ARGS_RATING_BAR_ID";

    @NonNull
    public static RatingStarsDialogFragment newInstance(@StyleRes final int theme,
                                                        final String title,
                                                        @LayoutRes final int layoutId,
                                                        @IdRes final int ratingBarId) {
        // Values go into the arguments Bundle rather than fields because the fragment manager
        // restores arguments when it recreates the fragment, for example after a rotation.
        final RatingStarsDialogFragment fragment = new RatingStarsDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt(ARGS_THEME, theme);
        arguments.putString(ARGS_TITLE, title);
        arguments.putInt(ARGS_LAYOUT_ID, layoutId);
        arguments.putInt(ARGS_RATING_BAR_ID, ratingBarId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final Bundle arguments = getArguments();
        // Throws if any one of the four keys is missing, such as when the fragment was built with
        // the no-argument constructor instead of newInstance.
        if (!arguments.containsKey(ARGS_THEME)
                || !arguments.containsKey(ARGS_TITLE)
                || !arguments.containsKey(ARGS_LAYOUT_ID)
                || !arguments.containsKey(ARGS_RATING_BAR_ID)) {
            throw new IllegalArgumentException("No theme found. Please use RatingFragment#newInstance(int, String)");
        }

        final int theme = arguments.getInt(ARGS_THEME);
        final String title = arguments.getString(ARGS_TITLE);
        final int layoutId = arguments.getInt(ARGS_LAYOUT_ID);
        final int ratingBarId = arguments.getInt(ARGS_RATING_BAR_ID);

        // The themed builder constructor is only used from Honeycomb on; on older versions the
        // theme id is ignored.
        final AlertDialog.Builder builder = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ? new AlertDialog.Builder(getActivity(), theme) :  new AlertDialog.Builder(getActivity());

        // Inflating with builder.getContext() makes the layout follow the dialog theme. The parent
        // is null because the AlertDialog hosts the view.
        final View dialog = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ? View.inflate(builder.getContext(), layoutId, null) : View.inflate(getActivity(), layoutId, null);
        // The layout must contain a RatingBar with this id, because the positive-button listener
        // reads it.
        final RatingBar ratingBar = dialog.findViewById(ratingBarId);

        builder.setTitle(title)
                .setView(dialog)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling saves nothing, so askRating may ask again in a later process.
                        // Within the same process its static ratingDialogShown flag stops it.
                        RatingStarsDialogFragment.this.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int button) {
                        // The value is read at click time. saveRating throws
                        // IllegalArgumentException outside 0 to 5, so the bar must not allow more
                        // than five stars.
                        final float rating = ratingBar.getRating();
                        final Context context = getContext();
                        // getContext is null once the fragment is detached, and in that case
                        // nothing is saved.
                        if (context != null) {
                            RatingStars.saveRating(context, rating);
                            // Example: 4.0 or 4.5 shows thanks and opens the store, while 3.5
                            // shows the support message. The rating is saved in every case.
                            if (rating >= 4) {
                                Toast.makeText(context, R.string.rating_thanks, Toast.LENGTH_LONG).show();
                                StoreUtils.openPlayStore(context);
                            } else {
                                Toast.makeText(context, R.string.rating_please_use_support, Toast.LENGTH_LONG).show();
                            }
                            // Dismissing through the fragment also removes the fragment from its
                            // manager, not just the dialog window.
                            dismiss();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int button) {
                        // Declining saves nothing, the same as cancelling.
                        RatingStarsDialogFragment.this.dismiss();
                    }
                });

        return builder.create();
    }
}
