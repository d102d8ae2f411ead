/*
 * Lists strategy articles with title, description, a heat count and the update date, and opens
 * StrategyActivity for the tapped article. Each bind reads the item at the current position and
 * installs a fresh click listener capturing it, because rows are recycled and a reused view must
 * open the article it now shows. notifyDataChanged replaces the list reference and redraws.
 */
package com.syrebex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrebex.android.R;
import com.syrebex.android.StrategyActivity;
import com.syrebex.model.Strategy;
import com.syrebex.utils.Utils;

import java.util.ArrayList;

public class StrategyListAdapter extends BaseAdapter
{
    private Context context;
    // 视图容器
    private LayoutInflater listContainer;
    // 数据
    private ArrayList<Strategy> strategies;

    public StrategyListAdapter(Context context, ArrayList<Strategy> strategies)
    {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.strategies = strategies;
    }

    @Override
    public int getCount()
    {
        return strategies.size();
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
        // A new row is inflated and its four text views cached in the tag only once; recycled rows
        // reuse that cache.
        if(convertView == null)
        {
            listItemView = new ListItemView();

            convertView = listContainer.inflate(R.layout.strategy_list_item_layout, null);

            listItemView.nameTv = (TextView)convertView.findViewById(R.id.name_tv);
            listItemView.timeTv = (TextView)convertView.findViewById(R.id.time_tv);
            listItemView.desTv = (TextView)convertView.findViewById(R.id.des_tv);
            listItemView.hotTv = (TextView)convertView.findViewById(R.id.hot_tv);

            convertView.setTag(listItemView);
        }
        else
        {
            listItemView = (ListItemView)convertView.getTag();
        }

        final Strategy strategy = strategies.get(position);
        listItemView.nameTv.setText(strategy.getTitle());
        listItemView.desTv.setText(strategy.getDescription());
        // Example: a hot count of 12 shows as "热度(12°)".
        listItemView.hotTv.setText("热度(" + strategy.getHotCount() + "°)");
        // Only the date part of the update time is shown, formatted by Utils.transferLongToDate.
        listItemView.timeTv.setText(Utils.transferLongToDate("yyyy-MM-dd", strategy.getUpdateTime()));

        convertView.setClickable(true);
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                System.out.println(selectID);
                // Only the article id is passed, under the extra key "articleId".
                context.startActivity(new Intent(context, StrategyActivity.class).putExtra("articleId", strategy.getArticleId()));
            }
        });
        return convertView;
    }

    /**
     * Keeps the given list itself, not a copy, and redraws the visible rows.
     */
    public void notifyDataChanged(ArrayList<Strategy> strategies)
    {
        this.strategies = strategies;
        notifyDataSetChanged();
    }

    public final class ListItemView
    {
        public TextView nameTv;
        public TextView desTv;
        public TextView timeTv;
        public TextView hotTv;
    }
}
