package com.zalnelia.android.library.base.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.android.library.base.precondition.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public final class ViewUtils {

    private ViewUtils() {

    }

    /**
     * Uses the system display density, not a per-context configuration. At density 2.0, 16 dp
     * gives 32 px.
     */
    public static float dpToPx(final float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float dpToPx(final DisplayMetrics metrics, final float dp) {
        // For dp, applyDimension also multiplies by density, so this matches the overload above
        // for the same metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static float dpToPx(final Context context, final float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Uses the scaled density, which includes the user's font scale. At density 3 with font scale
     * 1.1, 10 sp gives 33 px.
     */
    public static float spToPx(final float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * @param metrics The metrics of the application.
     * @param sp      The "sp" distance.
     * @return The "sp" distance converted in pixel.
     */
    public static float spToPx(final DisplayMetrics metrics, final float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    }

    /**
     * @param context The context of the application.
     * @param sp      The "sp" distance.
     * @return The "sp" distance converted in pixel.
     */
    public static float spToPx(final Context context, final float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Inverse of dpToPx, with no rounding. At density 3, 48 px gives 16 dp, and 50 px gives about
     * 16.67 dp.
     */
    public static float pxToDp(final float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * @param metrics The metrics of the application.
     * @param px      The pixel distance.
     * @return The pixel distance converted in "dp".
     */
    public static float pxToDp(final DisplayMetrics metrics, final float px) {
        return px / metrics.density;
    }

    /**
     * @param context The context of the application.
     * @param px      The pixel distance.
     * @return The pixel distance converted in "dp".
     */
    public static float pxToDp(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * @param tv     The modified {@link TextView}.
     * @param police The path to the wanted font asset.
     * @return The {@link Typeface} Asset wanted.
     */
    @NonNull
    public static Typeface applyFont(@NonNull final TextView tv,
                                     @NonNull final String police) {
        Preconditions.checkNotNull(tv);
        Preconditions.checkNotNull(police);
        // The path is relative to the assets folder. A new Typeface is created on every call; keep
        // the returned one and use the Typeface overload to reuse it.
        final Typeface typeface = Typeface.createFromAsset(tv.getContext().getAssets(), police);
        tv.setTypeface(typeface);
        return typeface;
    }

    /**
     * Apply font.
     *
     * @param tv       The modified {@link TextView}.
     * @param typeface The base font.
     */
    public static void applyFont(@NonNull final TextView tv,
                                 @NonNull final Typeface typeface) {
        Preconditions.checkNotNull(tv);
        Preconditions.checkNotNull(typeface);
        tv.setTypeface(typeface);
    }

    /**
     * Change the margin of the view.
     *
     * @param v the view
     * @param t The top margin. Given in pixel.
     * @param r The right margin. Given in pixel.
     * @param b The bottom margin. Given in pixel.
     * @param l The left margin. Given in pixel.
     */
    public static View setMargins(final View v, final int t, final int r, final int b, final int l) {
        // Parameters come in top, right, bottom, left order, but setMargins takes left, top,
        // right, bottom, hence the reordering. Views whose params carry no margins are returned
        // unchanged.
        final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        } else if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
        return v;
    }

    /**
     * Change the margin of the view.
     *
     * @param v the view
     * @param t The top margin. Given in pixel.
     * @param r The right margin. Given in pixel.
     * @param b The bottom margin. Given in pixel.
     * @param l The left margin. Given in pixel.
     */
    public static View setMarginsInsideRL(final View v, final int t, final int r, final int b, final int l) {
        // Same top, right, bottom, left parameter order as setMargins. Views without margin params
        // are returned unchanged.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
        return v;
    }

    /**
     * Set the background of the view from a theme attribute.
     *
     * @param context The context related to this modification.
     * @param view    The view which background will be changed.
     * @param id      The attribute of the background drawable.
     */

    public static void setBackgroundFromAttr(final Context context, final View view, final int id) {
        // A single-attribute array, so the drawable is at index 0. The array is recycled right
        // after reading; the drawable stays usable.
        final TypedArray drawableFromTheme = context.obtainStyledAttributes(new int[]{id});
        Drawable drawable = drawableFromTheme.getDrawable(0);
        drawableFromTheme.recycle();
        // setBackground exists from Jelly Bean. Below that, the drawable is read but never
        // applied.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        }
    }

    /**
     * Null-tolerant. The result tells whether the visibility was applied.
     */
    public static boolean setViewVisibility(final @Nullable View view, final @Visibility int visibility) {
        if (view == null) {
            return false;
        }
        view.setVisibility(visibility);
        return true;
    }

    /**
     * Null-tolerant. The result tells whether the text was applied.
     */
    public static boolean setTextViewText(final @Nullable TextView textView, final @NonNull String text) {
        if (textView == null) {
            return false;
        }
        textView.setText(text);
        return true;
    }

    public static boolean setTextViewText(final @Nullable TextView textView, final @StringRes int resId) {
        if (textView == null) {
            return false;
        }
        textView.setText(resId);
        return true;
    }

    /**
     * Source retention only: lint checks the allowed values, but any int is accepted at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({View.VISIBLE, View.INVISIBLE, View.GONE})
    public @interface Visibility {
    }
}
