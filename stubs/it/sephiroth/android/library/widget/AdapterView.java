// Stand-in for the HListView library's AdapterView, which no registry here serves: the base of a
// view that shows an adapter's items, with its item click listener.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * The library's AdapterView extends ViewGroup; this one is a LinearLayout.
 */
public abstract class AdapterView<T extends Adapter> extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setAdapter(T adapter);
}
