package mic.app.gastosdiarios.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.Section;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Icon gallery grouped in sections: each section's title, on a whole grid row, followed by its
 * icons. Adapter positions count the title rows too; getItem maps a position back to its icon.
 */
public class AdapterGallerySectioned extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ICON = 1;

    private Activity activity;
    /** Flattened rows: a String for a section title, a ModelIcon for an icon. */
    private final List<Object> items = new ArrayList<>();

    public AdapterGallerySectioned(Activity activity, List<Section> sections, RecyclerView recyclerView) {
        this.activity = activity;
        for (Section section : sections) {
            items.add(section.getTitle());
            items.addAll(section.getList());
        }

        // Titles take the whole row of a grid.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_HEADER ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * The icon at an adapter position, or null for a section title.
     */
    public ModelIcon getItem(int position) {
        Object item = items.get(position);
        return item instanceof ModelIcon ? (ModelIcon) item : null;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof ModelIcon ? TYPE_ICON : TYPE_HEADER;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.row_gallery_header, parent, false);
            new Theme(activity, view).setRowTextDiscrete(R.id.textSection);
            // Disabled rows are not reported as item clicks (ItemClickSupport).
            view.setEnabled(false);
            return new HeaderHolder(view);
        }
        return new IconHolder(inflater.inflate(R.layout.row_gallery_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).textSection.setText((String) items.get(position));
        } else {
            ((IconHolder) holder).imageIcon.setImageResource(getItem(position).getResource());
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView textSection;

        HeaderHolder(View view) {
            super(view);
            textSection = view.findViewById(R.id.textSection);
        }
    }

    private static class IconHolder extends RecyclerView.ViewHolder {
        final ImageView imageIcon;

        IconHolder(View view) {
            super(view);
            imageIcon = view.findViewById(R.id.imageIcon);
        }
    }
}
