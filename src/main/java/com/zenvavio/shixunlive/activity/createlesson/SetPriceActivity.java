/*
 * Lets the user mark a lesson as free or paid and, for a paid lesson, enter a current price and an
 * optional early-bird price. Both values are stored through UserSession, and the activity returns
 * RESULT_OK to its caller. The two check boxes act as a mutually exclusive pair that also shows or
 * hides the price inputs. On start, the stored prices are read back so the screen shows the last
 * saved state. A stored current price of -1 is treated as nothing saved yet, and 0 is treated as
 * free.
 */
package com.zenvavio.shixunlive.activity.createlesson;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.activity.BaseActivity;
import com.zenvavio.shixunlive.util.UserSession;

public class SetPriceActivity extends BaseActivity {

    private EditText nowPriceEdit;

    private EditText earlyPriceEdit;

    private CheckBox freeCheckBox;

    private CheckBox notFreeCheckBox;

    private LinearLayout priceLayout;

    /**
     * Reads and writes both prices; the boolean argument picks the current price (true) or the
     * early-bird price (false), matching which field each call fills.
     */
    UserSession priceHelper;

    private float price;

    private float earlyPrice;

    @Override
    protected void initViews() {
        super.initViews();
        nowPriceEdit = (EditText) findViewById(R.id.now_price_ed);
        earlyPriceEdit = (EditText) findViewById(R.id.early_price_ed);
        priceLayout = (LinearLayout) findViewById(R.id.setprice_price_ll);
        freeCheckBox = (CheckBox) findViewById(R.id.setprice_free_cb);
        notFreeCheckBox = (CheckBox) findViewById(R.id.setprice_notfree_cb);
        priceHelper = new UserSession(SetPriceActivity.this);
        // Loaded before the listeners are set up, because the initialisation block at the end of
        // this method decides the check-box state from these values.
        price = priceHelper.getPrice(true);
        earlyPrice = priceHelper.getPrice(false);
        // Default text for a first visit; it is replaced below when a stored price exists.
        nowPriceEdit.setText("0");
        // Checking "free" hides the price inputs and unchecks "paid"; unchecking it does the
        // reverse, so exactly one box stays checked.
        freeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (freeCheckBox.isChecked()) {
                    priceLayout.setVisibility(View.GONE);
                    notFreeCheckBox.setChecked(false);
                }
                else {
                    priceLayout.setVisibility(View.VISIBLE);
                    notFreeCheckBox.setChecked(true);
                }
            }
        });
        // Mirror of the free box's listener, so either box can drive the pair.
        notFreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notFreeCheckBox.isChecked()) {
                    priceLayout.setVisibility(View.VISIBLE);
                    freeCheckBox.setChecked(false);
                }
                else {
                    priceLayout.setVisibility(View.GONE);
                    freeCheckBox.setChecked(true);
                }
            }
        });
        setTitleText("设定价格");
        // For a paid lesson the current price must parse to a value above 0. An empty box becomes
        // 0, shows the toast and keeps the screen open, while "12.5" is saved and the activity
        // finishes.
        setFinishListener(new ClickCallback() {
            @Override
            public void onClick(View v) {
                if (notFreeCheckBox.isChecked()) {
                    try {
                        price = Float.parseFloat(nowPriceEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        // 输入为空或格式不正确时按无效价格处理
                        price = 0;
                    }
                    if (price>0) {
                        priceHelper.savePrice(true, price);
                        try {
                            earlyPrice = Float.parseFloat(earlyPriceEdit.getText().toString());
                        } catch (NumberFormatException e) {
                            earlyPrice = -1; // 早鸟价为空或格式不正确时不设早鸟价
                        }
                        // Written even when it is -1, so clearing the early-bird box removes an
                        // early price saved earlier.
                        priceHelper.savePrice(false, earlyPrice);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    else {
                        Toast.makeText(SetPriceActivity.this, "请输入大于0的价格！！", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // The free path writes only the current price; any stored early price is left
                    // as it was.
                    price = 0;
                    priceHelper.savePrice(true, price);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
        // Closes without calling setResult, so the caller gets the default cancelled result and
        // nothing is saved on this visit.
        setReturnListener(new ClickCallback() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The exact float comparisons work because -1 and 0 are stored and read back as exact
        // values.
        if (price != -1) { //价格初始化
            // String concatenation of a float always shows a decimal part, e.g. 12 appears as
            // "12.0".
            nowPriceEdit.setText("" + price);
            if (price == 0.0f) { //免费
                freeCheckBox.setChecked(true);
                notFreeCheckBox.setChecked(false);
                priceLayout.setVisibility(View.GONE);
            }
            else {
                freeCheckBox.setChecked(false);
                notFreeCheckBox.setChecked(true);
                priceLayout.setVisibility(View.VISIBLE);
            }
            // The early-bird box stays empty when no early price was stored.
            if (earlyPrice != -1)
                earlyPriceEdit.setText("" + earlyPrice);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before initViews, because its findViewById calls look up views
        // in that layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setprice);
        initViews();
    }

}
