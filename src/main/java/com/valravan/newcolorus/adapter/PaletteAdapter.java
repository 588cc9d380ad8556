/*
 * Adapts a list of Palette items into rows that all use the content_palettes layout and a
 * PaletteHolder. initHeader is the only place that fills holder.palette; initItem and initFooter
 * leave it untouched. bindItem then gives that view the row's data plus the shared palette
 * listener and WorkColor settings. Both shared values are read at bind time, so they reach only
 * rows bound after they are set. A tap on a row goes to the base class's listener as a position.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.dto.WorkColor;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.widget.palette.PalettesPaletteView;
import com.valravan.newcolorus.widget.palette.PaletteView;

import java.util.ArrayList;

public class PaletteAdapter extends BaseListAdapter<Palette> {

    /**
     * Given to every row on bind. It stays null until setPaletteSettings is called.
     */
    private WorkColor settings;

    private PaletteView.OnPaletteListener paletteListener;

    public PaletteAdapter(ArrayList<Palette> list) {
        super(list);
    }

    @Override
    public Object createItemHolder(int position) {
        return newHolder(position);
    }

    public PaletteHolder newHolder(int position) {
        PaletteHolder holder = new PaletteHolder();
        return holder;
    }

    @Override
    public Class getItemClass(int i) {
        return PaletteHolder.class;
    }

    @Override
    public void setupView(Context context, Object object, View view) {
        super.setupView(context, object, view);
    }

    @Override
    public void initHeader(Context context, Object object, View view) {
        PaletteHolder holder = (PaletteHolder) object;
        // The only assignment of holder.palette. bindItem relies on it having run for the holder
        // it receives.
        holder.palette = (PalettesPaletteView) view.findViewById(R.id.content_palettes_palettespaletteview);
    }

    @Override
    public void initItem(Context context, Object object, View view) {
        PaletteHolder holder = (PaletteHolder) object;
    }

    @Override
    public void initFooter(Context context, Object object, View view) {
        PaletteHolder holder = (PaletteHolder) object;
    }

    @Override
    public void bindItem(Context context, Object object, View view, final int position) {
        // A new listener is set on every bind so the captured position always matches the row now
        // shown in this view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositionClick(position);
                }
            }
        });

        PaletteHolder holder = (PaletteHolder) object;
        Palette data = getItem(position);

        try {
            holder.palette.setOnPaletteListener(paletteListener);
            // The second argument is true for every row but the last. With 4 items, rows 0 to 2
            // pass true and row 3 passes false.
            holder.palette.setPalette(data, position != getCount() - 1);
            holder.palette.setWorkColor(settings);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setPaletteListener(PaletteView.OnPaletteListener listener) {
        this.paletteListener = listener;
    }

    public void setPaletteSettings(WorkColor settings) {
        this.settings = settings;
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.content_palettes;
    }

    public static class PaletteHolder {

        /**
         * Declared as PaletteView but filled with a PalettesPaletteView found in the row layout.
         */
        public PaletteView palette;
    }
}
