package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Rows of a list, in list order, each inflated once from one layout and filled by bindView. The
 * item id is the position.
 */
public abstract class AdapterBaseList<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<T> list;
    private final int layout;

    AdapterBaseList(Context context, List<T> list, int layout) {
        this.inflater = LayoutInflater.from(context);
        this.list     = list;
        this.layout   = layout;
    }

    /** Fills a row view with its item. */
    abstract void bindView(View view, T item);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = inflater.inflate(layout, parent, false);
        bindView(view, list.get(position));
        return view;
    }
}
