/*
 * Shows a VIP membership purchase screen. onCreate wires the close button, the agreement link and
 * the pay button, then loadVipInfo fetches the price, month count, expiry and benefit list and
 * applyVipData fills the views. The pay button calls createOrder only while the agreement box is
 * checked. On a status "0" reply with data, the order data goes to AcSpacePay and this screen
 * closes. The price field is shared between the two requests: applyVipData writes it, and
 * createOrder sends whatever it holds at click time.
 */
package net.renretix.fdtodolist.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;

import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.ac.AcWebContainer;
import net.renretix.fdtodolist.space.AcSpacePay;
import net.renretix.fdtodolist.util.SyncRequest;
import net.renretix.fdtodolist.util.UserInfoParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcVipPurchase extends Activity {

    /**
     * Created in onCreate and stopped in onDestroy; both requests go through it.
     */
    private RequestQueue requestQueue;
    private LinearLayout benefitsContainer;
    /**
     * Stays 0.0 until applyVipData parses a reply, so an order placed before the info arrives
     * sends "0.0" as original_price.
     */
    double price = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a0);

        // Must be created before loadVipInfo at the end of onCreate, which queues a request on it.
        requestQueue = Volley.newRequestQueue(this);
        benefitsContainer = (LinearLayout) findViewById(R.id.z4);

        ((ImageButton) findViewById(R.id.z)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without sending any request.
                finish();
            }
        });

        // Final so the pay button listener below can read its checked state at click time.
        final CheckBox checkBox = (CheckBox) findViewById(R.id.q);
        TextView agreementTv = (TextView) findViewById(R.id.r);
        // The link is only set up when the view is found.
        if (agreementTv != null) {
            SpannableString ss = new SpannableString("已阅读并同意《会员服务协议》");
            // The span covers only the bracketed title: it starts at index 6, after the
            // six-character prefix, and runs 8 characters to index 14.
            addLinkSpan(ss, "《会员服务协议》", "https://www.intro.example/intro/m-detail.php?type=VIPServiceAgreement");
            agreementTv.setText(ss);
            // Without LinkMovementMethod the ClickableSpan would draw but not respond to taps.
            agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        }

        ((Button) findViewById(R.id.p6)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecked clicks only show a toast, so no order request is sent.
                if (checkBox.isChecked()) {
                    createOrder();
                } else {
                    Toast.makeText(AcVipPurchase.this, "请先阅读并同意《会员服务协议》", Toast.LENGTH_SHORT).show();
                }
            }
        });

        loadVipInfo();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue when the activity is destroyed.
        requestQueue.stop();
        super.onDestroy();
    }

    private void createOrder() {
        // With no network, a toast is shown and no request is built.
        if (!SyncRequest.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.E2, Toast.LENGTH_SHORT).show();
            return;
        }

        String url = "https://www.service.example/api/v7/order/base";
        Map<String, String> params = UserInfoParser.buildUserParams();
        params.put("order_type", "4");
        params.put("price_type", "22");
        params.put("version", "vip");
        // String concatenation of the double, so a price of 30 is sent as "30.0".
        params.put("original_price", price + "");
        params.put("goods_num", "1");

        new SyncRequest(this, requestQueue)
                .setMethod(Request.Method.POST)
                .setUrl(url)
                .setCallback(new SyncRequest.StatusHandler() {
                    @Override
                    public boolean onStatus(String errCode, String errMsg, DialogFragment dialogType) {
                        // Shows the server error message and returns false.
                        Toast.makeText(AcVipPurchase.this, "订单创建失败: " + errMsg, Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    @Override
                    public void onSuccess(String response, DialogFragment dialogType) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // optString yields an empty string when status is absent, so a reply
                            // without it takes the failure branch and shows msg.
                            if ("0".equals(json.optString("status"))) {
                                JSONObject data = json.optJSONObject("data");
                                // A success reply without a data object does nothing, with no
                                // toast and no navigation.
                                if (data != null) {
                                    String orderId = data.optString("id");
                                    String goods = data.optString("goods");
                                    // Builds the goods text followed by "一年", a line break, then
                                    // "有效期截至" and the raw service_end_at value.
                                    String goodsDetail = goods + "一年 \n有效期截至" + data.optString("service_end_at");

                                    Intent intent = new Intent(AcVipPurchase.this, AcSpacePay.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("orderid", orderId);
                                    // The numeric order type passed on matches the "4" sent as
                                    // order_type in the request.
                                    bundle.putInt("ordertype", 4); // VIP
                                    bundle.putString("goods", goods);
                                    bundle.putString("goodsdetail", goodsDetail);
                                    bundle.putString("orderinfo", data.toString());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    // Closing after starting the pay screen means going back from
                                    // payment does not return here.
                                    finish();
                                }
                            } else {
                                Toast.makeText(AcVipPurchase.this, "订单创建失败: " + json.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AcVipPurchase.this, "订单解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setParams(params)
                .sendRequest();
    }

    private void loadVipInfo() {
        if (!SyncRequest.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.E2, Toast.LENGTH_SHORT).show();
            return;
        }

        String url = "https://www.service.example/api/v7/vip";
        Map<String, String> params = UserInfoParser.buildUserParams();

        new SyncRequest(this, requestQueue)
                .setMethod(Request.Method.GET)
                .setUrl(url)
                .setCallback(new SyncRequest.StatusHandler() {
                    @Override
                    public boolean onStatus(String errCode, String errMsg, DialogFragment dialogType) {
                        // Errors from the info request produce no message of their own here, so
                        // the views keep their layout defaults.
                        return false;
                    }

                    @Override
                    public void onSuccess(String response, DialogFragment dialogType) {
                        applyVipData(response);
                    }
                })
                .setParams(params)
                .sendRequest();
    }

    private void applyVipData(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                // optDouble gives NaN when price is missing, which would then show as "NaN" in the
                // price text and the button label.
                price = data.optDouble("price");
                // optInt gives 0 when month is missing.
                int month = data.optInt("month");
                String expireAt = data.optString("vip_expired_at");

                TextView dateTv = (TextView) findViewById(R.id.q8);
                TextView priceTv = (TextView) findViewById(R.id.N9);
                TextView monthTv = (TextView) findViewById(R.id.M9);

                if (priceTv != null) priceTv.setText(price + "");
                if (monthTv != null) monthTv.setText(month + "");
                // Keeps only the text before the first space, so a "date time" value shows just
                // the date part.
                if (!TextUtils.isEmpty(expireAt)) dateTv.setText("有效期截至" + expireAt.split(" ")[0]); // 只取日期部分

                JSONArray benefits = data.optJSONArray("benefits");
                if (benefits != null) {
                    // Clearing first means a repeated load replaces the benefit rows instead of
                    // appending duplicates.
                    benefitsContainer.removeAllViews();
                    LayoutInflater inflater = LayoutInflater.from(this);
                    ImageLoader imageLoader = ImageCacheManager.getInstance().getImageLoader();

                    for (int i = 0; i < benefits.length(); i++) {
                        // getJSONObject throws if an entry is not an object. The outer catch then
                        // stops the loop, keeping the rows already added and skipping the button
                        // label update.
                        JSONObject benefit = benefits.getJSONObject(i);
                        String title = benefit.optString("title");
                        String iconUrl = benefit.optString("icon");

                        // Inflated with the container as parent for layout params but not attached
                        // (false), and added explicitly after filling.
                        View itemView = inflater.inflate(R.layout.l, benefitsContainer, false);
                        TextView tvTitle = (TextView) itemView.findViewById(R.id.P6);
                        ImageView ivIcon = (ImageView) itemView.findViewById(R.id.O6);

                        tvTitle.setText(title);
                        // Non-empty icons load through Volley's ImageLoader with drawable s as
                        // both default and error image. Empty ones show s directly.
                        if (iconUrl != null && !iconUrl.isEmpty()) {
                            imageLoader.get(iconUrl, ImageLoader.getImageListener(ivIcon, R.drawable.s, R.drawable.s));
                        } else {
                            ivIcon.setImageResource(R.drawable.s);
                        }

                        benefitsContainer.addView(itemView);
                    }
                }

                // 更新支付按钮文字
                Button payBtn = (Button) findViewById(R.id.p6);
                // The label shows the same price value that createOrder will send, e.g. "去支付
                // ¥30.0".
                payBtn.setText("去支付 ¥" + price);
            }
        } catch (Exception e) {
            // Any failure while parsing or filling views is only logged, leaving partially updated
            // views as they are.
            e.printStackTrace();
        }
    }

    /**
     * Only the first occurrence of target gets the span. If target is not in the text, the string
     * is left plain.
     */
    private void addLinkSpan(SpannableString ss, final String target, final String url) {
        String string = ss.toString();
        int startIndex = string.indexOf(target);
        if (startIndex < 0) return;

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AcVipPurchase.this, AcWebContainer.class);
                intent.putExtra("url_to_open", url);
                // The page title is the link text with its brackets removed, e.g. "会员服务协议".
                intent.putExtra("web_title", target.replace("《", "").replace("》", ""));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link drawing, then overrides the color and removes the
                // underline.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#05AAF5"));
                ds.setUnderlineText(false);
            }
        }, startIndex, startIndex + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
