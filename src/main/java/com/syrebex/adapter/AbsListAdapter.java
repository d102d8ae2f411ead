/*
 * Shows a fixed array of strings as a single-choice list in which at most one row's check box is
 * ticked. The ticked index is read through Utils.getAbs4Sp when the adapter is built. A tap stores
 * the new index through Utils.saveAbs2Sp, refreshes the list and then finishes the hosting screen,
 * so the context passed in must be an Activity.
 */
package com.syrebex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrebex.android.R;
import com.syrebex.utils.Utils;

public class AbsListAdapter extends BaseAdapter
{
    private Context context;
    // 视图容器
    private LayoutInflater listContainer;
    // 数据
    private String[] abses;
    /**
     * Index of the ticked row, 0 until the constructor replaces it with the stored value; a stored
     * value outside 0..length-1 leaves every row unticked.
     */
    private int sPosition = 0;

    public AbsListAdapter(Context context, String[] abses)
    {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.sPosition = Utils.getAbs4Sp(context);
        this.abses = abses;
    }

    @Override
    public int getCount()
    {
        return abses.length;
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

            convertView = listContainer.inflate(R.layout.abs_list_item_layout, null);

            listItemView.tv = (TextView)convertView.findViewById(R.id.tv);
            listItemView.cb = (CheckBox)convertView.findViewById(R.id.cb);

            convertView.setTag(listItemView);
        }
        else
        {
            listItemView = (ListItemView)convertView.getTag();
        }

        // Both branches set the box because a recycled row would otherwise keep the tick of the
        // position it showed before.
        if(sPosition == position)
        {
            listItemView.cb.setChecked(true);
        }
        else
        {
            listItemView.cb.setChecked(false);
        }
        
        listItemView.tv.setText(abses[position]);

        convertView.setClickable(true);
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The index is saved and the list redrawn before finish(); the cast that follows
                // requires the context to be an Activity.
                sPosition = selectID;
                Utils.saveAbs2Sp(context, sPosition);
                notifyDataSetChanged();
                ((Activity)context).finish();
            }
        });
        return convertView;
    }

    public final class ListItemView
    {
        public TextView tv;
        public CheckBox cb;
    }
}
