/*
 * Renders orders as rows of text: serial number, amount, term, yield, an estimated income computed
 * here, the getSyrebexYield value and the creation time, with the eighth text view hidden. The
 * list is only read in getView and swapped wholesale through notifyDataChanged, which redraws.
 * Tapping a row only prints its position and opens nothing.
 */
package com.syrebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrebex.afinal.FinalBitmap;
import com.syrebex.android.R;
import com.syrebex.model.Order;
import com.syrebex.utils.Utils;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter
{
    private Context context;
    // 视图容器
    private LayoutInflater listContainer;
    // 数据
    private ArrayList<Order> orders;
    private FinalBitmap fb;

    public OrderListAdapter(Context context, ArrayList<Order> orders)
    {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.orders = orders;
        this.fb = FinalBitmap.create(context);
        this.fb.configLoadingImage(R.drawable.ic_launcher);
    }

    @Override
    public int getCount()
    {
        return orders.size();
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
        // Rows are recycled: a new row is inflated and its views cached in the tag once, later
        // binds reuse the tag instead of searching the layout again.
        if(convertView == null)
        {
            listItemView = new ListItemView();

            convertView = listContainer.inflate(R.layout.order_list_item_layout, null);

            listItemView.tv1 = (TextView)convertView.findViewById(R.id.tv1);
            listItemView.tv2 = (TextView)convertView.findViewById(R.id.tv2);
            listItemView.tv3 = (TextView)convertView.findViewById(R.id.tv3);
            listItemView.tv4 = (TextView)convertView.findViewById(R.id.tv4);
            listItemView.tv5 = (TextView)convertView.findViewById(R.id.tv5);
            listItemView.tv6 = (TextView)convertView.findViewById(R.id.tv6);
            listItemView.tv7 = (TextView)convertView.findViewById(R.id.tv7);
            listItemView.tv8 = (TextView)convertView.findViewById(R.id.tv8);

            convertView.setTag(listItemView);
        }
        else
        {
            listItemView = (ListItemView)convertView.getTag();
        }

        final Order order = orders.get(position);
        listItemView.tv1.setText("预订编号：" + order.getSN());
        listItemView.tv2.setText("预订金额：" + order.getFunds() + "元");
        // Term 0 gets a fixed demand-deposit label; any other value is printed as a number of
        // months, e.g. 12 shows as 12 followed by the month character.
        if(order.getTerm() == 0)
        {
            listItemView.tv3.setText("预订期限：活期");
        }
        else
        {
            listItemView.tv3.setText("预订期限：" + order.getTerm() + "月");
        }
        listItemView.tv4.setText("收益率：" + order.getYield() + "%");
        // The yield is earned over the whole term, as in DetailCalculateActivity.
        double income = order.getFunds() * order.getYield() / 100;
        // Example: funds 10000 at yield 4.5 give 450.0, formatted to "450.00" and passed through
        // Utils.dealPriceString before the currency suffix is added.
        listItemView.tv5.setText("预计收益：" + Utils.dealPriceString(String.format("%.2f", income)) + "元");
        listItemView.tv6.setText("多盈增值：" + order.getSyrebexYield() + "元");
        // The creation time is shown to the minute through Utils.transferLongToDate.
        listItemView.tv7.setText("预计时间：" + Utils.transferLongToDate("yyyy-MM-dd HH:mm", order.getCreateTime()));
        // This field is always hidden in this list.
        listItemView.tv8.setVisibility(View.GONE);

        convertView.setClickable(true);
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                System.out.println(selectID);
            }
        });
        return convertView;
    }

    /**
     * Replaces the list reference, not a copy, and redraws the visible rows.
     */
    public void notifyDataChanged(ArrayList<Order> orders)
    {
        this.orders = orders;
        notifyDataSetChanged();
    }

    public final class ListItemView
    {
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;
        public TextView tv4;
        public TextView tv5;
        public TextView tv6;
        public TextView tv7;
        public TextView tv8;
    }
}
