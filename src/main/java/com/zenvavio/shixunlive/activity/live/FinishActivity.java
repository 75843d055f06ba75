/*
 * Shows a screen whose only button closes it and returns to the activity that started it.
 */
package com.zenvavio.shixunlive.activity.live;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenvavio.shixunlive.R;

public class FinishActivity extends Activity {


    private Button finishButton;
    /**
     * Runs after setContentView, so the button can be found in the inflated layout.
     */
    private void initViews(){
        finishButton=(Button)findViewById(R.id.finish_finish_bt);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              FinishActivity.this.finish();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        initViews();
    }
}
