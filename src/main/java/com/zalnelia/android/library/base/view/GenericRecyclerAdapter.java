package com.zalnelia.android.library.base.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RecyclerView.Adapter} child class to perform easily some recycler view.
 *
 * @param <Model>    The models that will be shown in the list.
 * @param <ItemView> The styled item view (extends of {@link View}) to set the model and
 *                   show it on the screen.
 */
public class GenericRecyclerAdapter<Model, ItemView extends GenericRecyclerAdapter.GenericView<Model>>
        extends RecyclerView.Adapter<GenericRecyclerAdapter.ViewHolder<Model>> {

    @NonNull
    private final Class<ItemView> itemViewClass;
    @NonNull
    private final List<Model> models;

    /**
     * Constructor of {@link GenericRecyclerAdapter}
     * with {@code itemView} as content of this list view of a specific model.
     *
     * @param cls The class of the {@link View} the will display the model.
     */
    public GenericRecyclerAdapter(@NonNull final Class<ItemView> cls) {
        // The adapter owns its own list. Changes to a list passed to setModels are not seen until
        // setModels is called again.
        models = new ArrayList<>();
        this.itemViewClass = cls;
    }

    /**
     * Provide a suitable {@code GenericRecyclerAdapter.ViewHolder <Model>}
     * that we have set up earlier.
     */
    @Override
    public ViewHolder<Model> onCreateViewHolder(final ViewGroup parent, int viewType) {
        // viewType is ignored: every row uses the same item view class.
        final ItemView genericView = createItemView(parent.getContext());
        return new ViewHolder<>(genericView);
    }

    /**
     * Replace the content of a view (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(final ViewHolder<Model> viewHolder, final int position) {
        // Rebinding replaces the model shown by a recycled view, so setModel must reset every
        // field it sets.
        viewHolder.genericView.setModel(models.get(position));
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Set the models that will be displayed in the list.
     * This method should be called only after the creation of the {@link RecyclerView} and the
     * {@link GenericRecyclerAdapter}.
     *
     * @param models The new {@link List} of {@link Model} that will be displayed in the list.
     */
    public void setModels(@NonNull final List<Model> models) {
        this.models.clear();
        this.models.addAll(models);
        // Rebinds every row, with no per-item change animations.
        notifyDataSetChanged();
    }

    /**
     * @param context The {@link Context} to instantiate the {@link View}.
     * @return A new item view built through its {@link Context} constructor.
     */
    @NonNull
    private ItemView createItemView(@NonNull Context context) {
        try {
            // ItemView must declare a constructor taking exactly one Context. setAccessible lets a
            // non-public one be used. A non-static inner class has no such constructor and fails
            // here.
            final Constructor<ItemView> constructor = itemViewClass.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            return constructor.newInstance(context);
        } catch (final Exception exception) {
            // Any reflection failure, including an exception thrown by the view's own constructor,
            // ends up here.
            throw new IllegalStateException("Can't instantiate the itemView.");
        }
    }

    /**
     * This adapter creates views through the Context constructor and does not call newInstance.
     */
    public interface GenericView<Model> {

        /**
         * @param context The {@link Context} necessary in the new {@link GenericView}.
         * @return A new instance of this class given the context.
         */
        @NonNull
        GenericView<Model> newInstance(final Context context);

        /**
         * Set the {@link GenericView} inside the {@link ViewHolder}.
         *
         * @param model The {@link Model} that will be showed in the view.
         */
        void setModel(final Model model);
    }

    public static final class ViewHolder<Model>
            extends RecyclerView.ViewHolder {

        @NonNull
        public final GenericView<Model> genericView;

        public ViewHolder(@NonNull final GenericView<Model> itemView) {
            // The implementation must also be a View, or this cast throws ClassCastException.
            super((View) itemView);
            genericView = itemView;
        }
    }
}
