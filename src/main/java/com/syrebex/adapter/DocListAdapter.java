/*
 * Lists downloadable documents by file name and, on a tap, opens the matching local copy, fetching
 * it first if needed. The local path is the SD card directory from AndroidFileUtil plus the item's
 * file name, and isInsideDir rejects any name that would resolve outside that directory. When the
 * file already exists it is opened at once through the intent from AndroidFileUtil.openFile.
 * Otherwise a shared progress dialog is shown, FinalHttp downloads from the URL built by
 * Urls.getFileUrl into that same path, and the dialog is dismissed when the download ends, with
 * the file opened only on success.
 */
package com.syrebex.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrebex.afinal.FinalBitmap;
import com.syrebex.afinal.FinalHttp;
import com.syrebex.afinal.http.AjaxCallBack;
import com.syrebex.android.R;
import com.syrebex.init.Urls;
import com.syrebex.model.DYFile;
import com.syrebex.utils.AndroidFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DocListAdapter extends BaseAdapter
{
    private Context context;
    // 视图容器
    private LayoutInflater listContainer;
    // 数据
    private ArrayList<DYFile> files;
    private FinalBitmap fb;
    /**
     * Built once in the constructor and shared by every row, so whichever download finishes first
     * dismisses it.
     */
    private ProgressDialog dialog;

    public DocListAdapter(Context context, ArrayList<DYFile> files)
    {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.files = files;
        this.fb = FinalBitmap.create(context);
        this.fb.configLoadingImage(R.drawable.ic_launcher);
        this.dialog = new ProgressDialog(context);
        this.dialog.setMessage("加载中，请稍候");
    }

    @Override
    public int getCount()
    {
        return files.size();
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
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ListItemView listItemView = null;
        if(convertView == null)
        {
            listItemView = new ListItemView();

            convertView = listContainer.inflate(R.layout.doc_list_item_layout, null);

            listItemView.nameTv = (TextView)convertView.findViewById(R.id.doc_tv);

            convertView.setTag(listItemView);
        }
        else
        {
            listItemView = (ListItemView)convertView.getTag();
        }

        // Read on every bind because the row may be recycled from another position; the click
        // listener below captures this item.
        final DYFile dyFile = files.get(position);
        listItemView.nameTv.setText(dyFile.getFileName());

        convertView.setClickable(true);
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String target = AndroidFileUtil.getSDCardDir() + dyFile.getFileName();
                // A name such as "../x.pdf" would land outside the directory, so the tap is
                // ignored.
                if(!isInsideDir(AndroidFileUtil.getSDCardDir(), target))
                {
                    return;
                }
                System.out.println(target);
                File file = new File(target);
                if(file.exists())
                {
                    try
                    {
                        ((Activity)context).startActivity(AndroidFileUtil.openFile(target));
                    }
                    catch(Exception e)
                    {
                    }
                }
                else
                {
                    if(dialog != null)
                    {
                        dialog.show();
                    }
                    AndroidFileUtil.createSDCardDir();
                    FinalHttp finalHttp = new FinalHttp();
                    // The remote URL comes from getFileTmp and getCreateTime, not from the display
                    // name used for the local path.
                    String url = Urls.getFileUrl(dyFile.getFileTmp(), dyFile.getCreateTime());
                    System.out.println(url);
                    System.out.println("---------");
                    // Saves to the same checked target that the existence test looked at, so after
                    // a successful download a second tap opens the local copy instead of fetching
                    // again.
                    finalHttp.download(url, target, new AjaxCallBack<File>()
                    {
                        @Override
                        public AjaxCallBack<File> progress(boolean progress, int rate)
                        {
                            System.out.println(progress ? "true" : "false<>" + rate);
                            return super.progress(progress, rate);
                        }

                        @Override
                        public void onSuccess(File t)
                        {
                            super.onSuccess(t);
                            System.out.println(t);
                            if(dialog != null)
                            {
                                if(dialog.isShowing())
                                {
                                    dialog.dismiss();
                                }
                            }
                            // Opens by target rather than the returned File; both name the path
                            // passed to download.
                            try
                            {
                                ((Activity)context).startActivity(AndroidFileUtil.openFile(target));
                            }
                            catch(Exception e)
                            {
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg)
                        {
                            // Failure only closes the dialog; nothing is opened, and tapping the
                            // row again starts a new download.
                            super.onFailure(t, errorNo, strMsg);
                            System.out.println(strMsg);
                            if(dialog != null)
                            {
                                if(dialog.isShowing())
                                {
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                }
            }
        });
        return convertView;
    }

    /**
     * Returns true only if path, once both strings are made canonical (which resolves "." and ".."
     * segments), lies strictly under dir. The separator is appended so that a sibling such as
     * /a/bc does not pass for base /a/b. Example: base /a/b with path /a/b/../c.pdf resolves to
     * /a/c.pdf, which does not start with "/a/b/", so it fails; dir itself fails too. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path)
    {
        try
        {
            String base = new File(dir).getCanonicalPath();
            String resolved = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return resolved.startsWith(prefix);
        }
        catch(IOException e)
        {
            return false;
        }
    }

    /**
     * Keeps a reference to the given list rather than a copy and redraws at once.
     */
    public void notifyDataChanged(ArrayList<DYFile> files)
    {
        this.files = files;
        notifyDataSetChanged();
    }

    public final class ListItemView
    {
        public TextView nameTv;
    }
}
