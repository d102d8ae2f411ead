/*
 * Builds a contact-and-info screen. onCreate binds absTv and wires each button in
 * activity_buy_together to one action: placing a call, opening PhonePmActivity, AbsActivity or
 * AboutActivity, prefilling an SMS, copying an account name to the clipboard, showing a toast, or
 * opening a QQ chat. onResume then fills absTv from a stored index. Because the lifecycle runs
 * onCreate before onResume, absTv is always bound by the time it is read.
 */
package com.syrebex.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syrebex.android.more.PhonePmActivity;
import com.syrebex.utils.Utils;

public class BuyTogetherActivity extends BaseActivity {

    private TextView absTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_together);

        absTv = (TextView) findViewById(R.id.abs_tv);

        findViewById(R.id.phone_400).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ACTION_CALL places the call directly instead of first showing the dialer.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + "4000123456"));
                startActivity(intent);
            }
        });

        findViewById(R.id.phone_pm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Explicit intent to another screen of the app; no extras are passed.
                Intent intent = new Intent(context, PhonePmActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.to_friend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = "我最近用了个“星辰理财”的App，可以方便地找到更好的理财产品，收益更高，有的同一款产品收益比市场上的高1%；而且还可获得星辰币优惠。推荐你下载试试吧:http://app.shareapp.example/dy.html";
                // smsto: with no number lets the user pick the recipient, and the sms_body extra
                // prefills the message text.
                Uri uri = Uri.parse("smsto:");
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body", content);
                startActivity(it);
            }
        });

        findViewById(R.id.to_abs).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, AbsActivity.class);
                startActivity(it);
            }
        });

        findViewById(R.id.to_update).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(context, "敬请期待更新功能", 1000).show();
            }
        });

        findViewById(R.id.to_about).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, AboutActivity.class);
                startActivity(it);
            }
        });

        findViewById(R.id.to_weixin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any failure getting or writing the clipboard is only logged, so the tap then
                // shows no toast.
                try {
                    // 得到剪贴板管理器
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText("wxaccount01");
                    Toast.makeText(context, "公众号已复制到剪贴板", Toast.LENGTH_SHORT)
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.to_qq).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=4000123456&version=1";
                    // If no installed app handles the mqqwpa scheme, startActivity throws
                    // ActivityNotFoundException and the catch shows the install hint instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url)));
                } catch (Exception e) {
                    Toast.makeText(context, "请确认您是否安装qq", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    /**
     * This runs on every return to the foreground, so absTv is refreshed from the stored value
     * each time, not only at creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            int prov = Utils.getAbs4Sp(context);

            String provs[] = getResources().getStringArray(R.array.provDesArray);
            // The stored int indexes provDesArray directly, so 2 selects the third entry. An
            // out-of-range value, or any other exception, leaves absTv showing its previous text.
            absTv.setText(provs[prov]);
        } catch (Exception e) {
        }
    }
}
