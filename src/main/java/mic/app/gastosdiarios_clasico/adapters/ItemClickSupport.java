/*
 * addTo builds the helper and registers a child attach listener on the RecyclerView.
 * setOnItemClickListener stores the single callback and returns the helper for chaining. A click
 * goes from the child's own click listener to onChildClick, which turns the view into an adapter
 * position before calling back.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds item clicks to a RecyclerView: every attached child gets a click listener that reports the
 * child's adapter position. Disabled children (such as section headers) report nothing.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    /**
     * Stays null until set; clicks before that are ignored.
     */
    private OnItemClickListener listener;

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // Set at each attach, so recycled and new children get it, replacing any click
                // listener the child had.
                view.setOnClickListener(v -> onChildClick(v));
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // Cleared on detach, so a detached view no longer holds this helper.
                view.setOnClickListener(null);
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    private void onChildClick(View v) {
        // NO_POSITION comes back for a child that is being removed or whose data changed before
        // the next layout; such clicks are dropped.
        int position = recyclerView.getChildAdapterPosition(v);
        if (listener != null && v.isEnabled() && position != RecyclerView.NO_POSITION)
            listener.onItemClicked(recyclerView, position, v);
    }
}
