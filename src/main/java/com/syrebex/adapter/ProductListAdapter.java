/*
 * Binds products to rich list rows: a name built from brand and short name, the brand logo and
 * rating, term, yield, minimum purchase amount, one promotion badge and a set of category-specific
 * labels. Every view is set on every call because rows are recycled, and later steps overwrite
 * earlier ones, so order matters: the category block at the end replaces the term text, hides the
 * unit and renames both labels for categories 6 and 7. Tapping a row opens DetailActivity with the
 * product under the extra key "product"; notifyDataChanged swaps the list and redraws.
 */
package com.syrebex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syrebex.afinal.FinalBitmap;
import com.syrebex.android.DetailActivity;
import com.syrebex.android.R;
import com.syrebex.init.Urls;
import com.syrebex.model.Brand;
import com.syrebex.model.Product;
import com.syrebex.utils.Utils;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter
{
    private Context context;
    // 视图容器
    private LayoutInflater listContainer;
    // 数据
    private ArrayList<Product> products;
    /**
     * Image loader shared by all rows; the constructor sets the launcher icon as its loading
     * image.
     */
    private FinalBitmap fb;

    public ProductListAdapter(Context context, ArrayList<Product> products)
    {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.products = products;
        this.fb = FinalBitmap.create(context);
        this.fb.configLoadingImage(R.drawable.ic_launcher);
    }

    @Override
    public int getCount()
    {
        return products.size();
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
            convertView = listContainer.inflate(R.layout.product_list_item_layout, null);
            listItemView.mDes = (TextView)convertView.findViewById(R.id.m_des);
            listItemView.numTv1p = (TextView)convertView.findViewById(R.id.tv_num1);
            listItemView.numTv2p = (TextView)convertView.findViewById(R.id.tv_num2);
            listItemView.numTv3p = (TextView)convertView.findViewById(R.id.tv_num3);
            listItemView.numTv4p = (TextView)convertView.findViewById(R.id.tv_num4);
            listItemView.nameTv = (TextView)convertView.findViewById(R.id.name_tv);
            listItemView.textView1 = (TextView)convertView.findViewById(R.id.textView1);
            listItemView.textView2 = (TextView)convertView.findViewById(R.id.textView2);
            listItemView.orientateTv = (TextView)convertView.findViewById(R.id.orientate_tv);
            listItemView.iconImg = (ImageView)convertView.findViewById(R.id.icon_img);
            listItemView.ratingBar = (RatingBar)convertView.findViewById(R.id.room_ratingbar);
            listItemView.isImg = (ImageView)convertView.findViewById(R.id.product_is_img);
            convertView.setTag(listItemView);
        }
        else
        {
            listItemView = (ListItemView)convertView.getTag();
        }

        final Product product = products.get(position);

        Brand brand = product.getBrand();
        if(brand != null)
        {
            // The short name is preferred; null or empty falls back to the full name, e.g. brand
            // "A", empty short name and name "Fund X" show "A-Fund X".
            String name = product.getProductShortName();
            if(name == null || name.equals(""))
            {
                name = product.getProductName();
            }
            listItemView.nameTv.setText(product.getBrand().getBrandName() + "-" + name);
            // Rating and icon come from the brand; without one they are cleared.
            listItemView.ratingBar.setRating(product.getLevel());
            // The logo URL is built from the brand's logo name and its creation time.
            fb.display(listItemView.iconImg, Urls.getIconUrl(brand.getBrandLogo(), brand.getCreateTime()));
        }
        else
        {
            listItemView.nameTv.setText(product.getProductName());
            listItemView.ratingBar.setRating(0);
            listItemView.iconImg.setImageResource(R.drawable.ic_launcher);
        }

        // An exception anywhere in this block skips its remaining steps, so the fields after the
        // failing one keep whatever the recycled row last showed.
        try
        {
            // Term 0 shows the demand-deposit label and hides the unit; any other term shows the
            // number with the unit visible.
            if(product.getTerm() == 0)
            {
                listItemView.numTv1p.setText("活期");
                listItemView.mDes.setVisibility(View.GONE);
            }
            else
            {
                listItemView.numTv1p.setText(String.valueOf(product.getTerm()));
                listItemView.mDes.setVisibility(View.VISIBLE);
            }
            listItemView.numTv2p.setText(String.valueOf(product.getYield()));
            double price = product.getPrice();
            // Amounts of 10000 and above are shown in units of ten thousand: 50000 becomes "5.0"
            // before Utils.dealPriceString and takes the ten-thousand suffix, while 5000 stays
            // "5000.0" with the yuan suffix.
            if(price >= 10000)
            {
                listItemView.numTv3p.setText(Utils.dealPriceString("" + price / 10000));
                listItemView.numTv4p.setText("万起购");
            }
            else
            {
                listItemView.numTv3p.setText(Utils.dealPriceString("" + price));
                listItemView.numTv4p.setText("元起购");
            }
        }
        catch(Exception e)
        {
        }

        try
        {
            // At most one badge shows, tested in the order getIsKill, getIsHot, getIsBest; the
            // drawable numbers do not follow that order. With no flag set the badge is hidden.
            if(product.getIsKill())
            {
                listItemView.isImg.setVisibility(View.VISIBLE);
                listItemView.isImg.setImageResource(R.drawable.product_is1);
            }
            else if(product.getIsHot())
            {
                listItemView.isImg.setVisibility(View.VISIBLE);
                listItemView.isImg.setImageResource(R.drawable.product_is3);
            }
            else if(product.getIsBest())
            {
                listItemView.isImg.setVisibility(View.VISIBLE);
                listItemView.isImg.setImageResource(R.drawable.product_is2);
            }
            else
            {
                listItemView.isImg.setVisibility(View.GONE);
            }
        }
        catch(Exception e)
        {
        }

        // Default text, replaced further down for categories 6 and 7.
        listItemView.orientateTv.setText(product.getOrientate());

        convertView.setClickable(true);
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                System.out.println(selectID);
                // The listener captures this bind's product, and each bind installs a new one, so
                // a recycled row opens the item it now shows.
                context.startActivity(new Intent(context, DetailActivity.class).putExtra("product", product));
            }
        });
        // 类别 6：阳光私募，7：基金
        if(product.getCategory() == 6 || product.getCategory() == 7)
        {
            // For these two categories the first number becomes getPresentValue instead of the
            // term and the unit is hidden, overriding the term branch above.
            listItemView.textView1.setText("单位净值");
            listItemView.textView2.setText("最近一年收益");
            listItemView.numTv1p.setText(String.valueOf(product.getPresentValue()));
            listItemView.mDes.setVisibility(View.GONE);
        }
        else
        {
            // Other categories set the term and yield labels back explicitly, since a recycled row
            // may still carry the category 6 or 7 labels.
            listItemView.textView1.setText("投资期限");
            listItemView.textView2.setText("预期年化收益");
        }
        if(product.getCategory() == 6)
        {
            listItemView.orientateTv.setText("阳光私募");
        }
        if(product.getCategory() == 7)
        {
            listItemView.orientateTv.setText("基金");
        }
        if(product.getCategory() == 4 || product.getCategory() == 12)
        {
            // Categories 4 and 12 count the term in days, the others in months. Whether the unit
            // shows still depends on the visibility chosen above.
            listItemView.mDes.setText("天");
        }
        else
        {
            listItemView.mDes.setText("个月");
        }
        return convertView;
    }

    public void notifyDataChanged(ArrayList<Product> products)
    {
        this.products = products;
        notifyDataSetChanged();
    }

    public final class ListItemView
    {
        public TextView nameTv;
        public TextView numTv1p;
        public TextView numTv2p;
        public TextView numTv3p;
        public TextView numTv4p;
        public TextView textView1;
        public TextView textView2;
        public TextView orientateTv;
        public ImageView iconImg;
        public ImageView isImg;
        public RatingBar ratingBar;
        public TextView mDes;
    }
}
