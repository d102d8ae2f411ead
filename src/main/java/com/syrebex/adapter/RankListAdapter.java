/*
 * Shows rank names as a single-choice list whose chosen row is painted syrebex_red while the
 * others alternate white and pop_color by position. Tapping a row records it as selected and sends
 * the rank's id to the handler given in the constructor, under the bundle key "id". Row colours
 * are recomputed only in getView; the click itself does not refresh the list, so the highlight
 * follows on the next redraw.
 */
package com.syrebex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrebex.android.R;
import com.syrebex.model.Rank;

import java.util.ArrayList;

public class RankListAdapter extends BaseAdapter
{
    private Context context;
    // 视图容器
    private LayoutInflater listContainer;
    // 数据
    private ArrayList<Rank> ranks;
    private Handler handler;
    /**
     * Position of the chosen row; -1 means none, since no position matches it. It is not reset by
     * notifyDataChanged, so after a swap it marks whatever item now sits at that position.
     */
    private int selected = -1;
    
    public RankListAdapter(Context context, ArrayList<Rank> ranks, Handler handler)
    {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.ranks = ranks;
        this.handler = handler;
    }

    @Override
    public int getCount()
    {
        return ranks.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final int selectID = position;
        ListItemView listItemView = null;
        if(convertView == null)
        {
            listItemView = new ListItemView();

            convertView = listContainer.inflate(R.layout.pop_item_layout, null);

            listItemView.nameTv = (TextView)convertView.findViewById(R.id.tv);

            convertView.setTag(listItemView);
        }
        else
        {
            listItemView = (ListItemView)convertView.getTag();
        }

        final Rank rank = ranks.get(position);
        listItemView.nameTv.setText(rank.getName());
        
        if(selected == position)
        {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.syrebex_red));
        }
        else
        {
            // Even positions are white and odd ones pop_color, e.g. position 3 is pop_color.
            if(position % 2 == 0)
            {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            else
            {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.pop_color));
            }
        }

        convertView.setClickable(true);
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selected = selectID;
                // Only data is set, so what keeps its default 0 and the rank id travels solely in
                // the bundle.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("id", rank.getId());
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    /**
     * Replaces the list reference, not a copy, and redraws; the selected position stays as it was.
     */
    public void notifyDataChanged(ArrayList<Rank> ranks)
    {
        this.ranks = ranks;
        notifyDataSetChanged();
    }

    public final class ListItemView
    {
        public TextView nameTv;
    }
}
