package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelIcon;
import mic.app.gastosdiarios_clasico.models.Section;

/**
 * Icon gallery in a grid: each Section gives a header row spanning the whole grid, then its icons.
 * Positions are flattened into one list, where a null icon marks a header.
 */
public class AdapterGallerySectioned extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0, TYPE_ICON = 1;

    private final LayoutInflater inflater;
    private final List<String> titles = new ArrayList<>();
    private final List<ModelIcon> icons = new ArrayList<>();

    /** recyclerView is the grid to fill; its span lookup is set once this adapter is attached. */
    public AdapterGallerySectioned(Context context, List<Section> sections, RecyclerView recyclerView) {
        this.inflater = LayoutInflater.from(context);
        for (Section section : sections) {
            titles.add(section.getTitle());
            icons.add(null);
            for (ModelIcon icon : section.getIcons()) {
                titles.add(null);
                icons.add(icon);
            }
        }
    }

    /** The icon at this adapter position, or null for a header. */
    public ModelIcon getItem(int position) {
        return icons.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_HEADER ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return icons.get(position) == null ? TYPE_HEADER : TYPE_ICON;
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.row_gallery_header : R.layout.row_gallery_icon;
        View view = inflater.inflate(layout, parent, false);
        // Headers are disabled so ItemClickSupport does not report them.
        view.setEnabled(viewType == TYPE_ICON);
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER)
            ((TextView) holder.itemView.findViewById(R.id.textHeader)).setText(titles.get(position));
        else
            ((ImageView) holder.itemView.findViewById(R.id.imageIcon)).setImageResource(icons.get(position).getResource());
    }
}
