/*
 * Checks the generic RecyclerView adapter and the small view helpers on an activity set up under
 * Robolectric. The adapter test gives the adapter the NameView class and two string models, lets
 * layout run, and reads the text of the children. The other tests cover status bar colouring,
 * converting between dp and px, setting margins, and setting visibility with a null view.
 */
package com.zalnelia.android.library.base.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewHelpersTest {

    /**
     * Built through its full setup, so it has a window for the status bar and content tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * An item view as an app writes one.
     */
    static final class NameView extends TextView implements GenericRecyclerAdapter.GenericView<String> {

        NameView(final Context context) {
            super(context);
        }

        /**
         * Returns a new view each time, so rows never share a view.
         */
        @Override
        public GenericRecyclerAdapter.GenericView<String> newInstance(final Context context) {
            return new NameView(context);
        }

        @Override
        public void setModel(final String model) {
            // The row's text is the model string itself.
            setText(model);
        }
    }

    @Test
    public void theAdapterBindsEachModelToAnItemView() {
        final RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        final GenericRecyclerAdapter<String, NameView> adapter = new GenericRecyclerAdapter<>(NameView.class);
        recyclerView.setAdapter(adapter);
        // Setting the list as content attaches it, so the layout pass after idling can place the
        // children.
        activity.setContentView(recyclerView);
        // The models are set after the list is attached; the idle that follows lets layout bind
        // them.
        adapter.setModels(Arrays.asList("Ada", "Linus"));
        shadowOf(getMainLooper()).idle();

        // One child per model, in model order.
        assertEquals(2, recyclerView.getChildCount());
        assertEquals("Ada", ((NameView) recyclerView.getChildAt(0)).getText().toString());
        assertEquals("Linus", ((NameView) recyclerView.getChildAt(1)).getText().toString());
    }

    @Test
    public void theStatusBarTakesTheColour() {
        // The call takes a colour resource id rather than a colour value, and returns true when
        // the colour was applied.
        assertTrue(StatusBarUtils.setStatusBarColor(activity, android.R.color.holo_red_dark));
        // Compared with the colour that resource resolves to.
        assertEquals(activity.getColor(android.R.color.holo_red_dark), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void viewHelpersConvertAndLayOut() {
        final DisplayMetrics metrics = new DisplayMetrics();
        // With density 2, 16 dp is 32 px, and 32 px is 16 dp.
        metrics.density = 2f;
        assertEquals(32f, ViewUtils.dpToPx(metrics, 16f), 0.001f);
        assertEquals(16f, ViewUtils.pxToDp(metrics, 32f), 0.001f);

        final View view = new View(activity);
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(10, 10));
        // The arguments go top, right, bottom, left, the order in which the assertion reads the
        // margins back.
        ViewUtils.setMargins(view, 1, 2, 3, 4);
        final ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(1, 2, 3, 4),
                Arrays.asList(margins.topMargin, margins.rightMargin, margins.bottomMargin, margins.leftMargin));

        // A null view returns false instead of throwing.
        assertFalse(ViewUtils.setViewVisibility(null, View.GONE));
        assertTrue(ViewUtils.setViewVisibility(view, View.GONE));
        assertEquals(View.GONE, view.getVisibility());
    }
}
