/*
 * Base activity that applies shared window setup on creation and fills in a common title bar.
 * onCreate runs ConfigManager.initData and, from API 23, colours the status bar and asks for dark
 * status bar icons. Each setTitleWith… helper first looks up the five title views again from the
 * current content, then makes the chosen parts visible and sets their text, images and listeners.
 * That lookup requires setContentView to have been called with a layout containing those ids.
 */
package com.sytavo.cscswlaundry.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.config.ConfigManager;

public class NewBaseAcivity extends AppCompatActivity {
    /**
     * Public so subclasses can restyle the title after a setTitleWith… call; these fields stay
     * null until one of those helpers runs.
     */
    public   TextView tv_leftText ;
    public   ImageView  img_ltftImage ;
    public   TextView  tv_textTitle  ;
    public   TextView tv_rightText ;
    public   ImageView img_rightImage ;



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConfigManager.initData();
        if(Build.VERSION.SDK_INT>=23) {
            getWindow().setStatusBarColor(getColor(R.color.col01));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** 带有左边Text的Title */
    public void setTitleWithLeft(String leftText, String textTitle) {

        initView();
        tv_leftText.setVisibility(View.VISIBLE);
        // A null or empty argument keeps whatever text the layout already shows.
        if (!TextUtils.isEmpty(leftText)) {

            tv_leftText.setText(leftText);
        }
        if (!TextUtils.isEmpty(textTitle)) {

            tv_textTitle.setText(textTitle);
        }
    }

    /** 带有右边Text的Title */
    public void setTitleWithRightText(String textTitle, String rightText, View.OnClickListener rightTextClick) {
        initView();
        // Parts are only ever made visible; no helper hides one again, so calling two helpers
        // leaves both sets of parts showing.
        tv_rightText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(textTitle)) {

            tv_textTitle.setText(textTitle);
        }
        if (!TextUtils.isEmpty(rightText)) {
            tv_rightText.setText(rightText);
            // The listener is attached only when rightText is non-empty, so with empty text the
            // right label is visible but has no click action.
            tv_rightText.setOnClickListener(rightTextClick);
        }
    }

    /** 带有左右两个Text的Title */
    public void setTitleWithBothText(String textTitle, String leftText, String rightText, View.OnClickListener rightTextClick) {
        initView();
        tv_leftText.setVisibility(View.VISIBLE);
        tv_rightText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(leftText)) {
            tv_leftText.setText(leftText);
        }
        if (!TextUtils.isEmpty(textTitle)) {
            tv_textTitle.setText(textTitle);
        }
        if (!TextUtils.isEmpty(rightText)) {
            tv_rightText.setText(rightText);
            tv_rightText.setOnClickListener(rightTextClick);
        }

    }


    /** 带有左边图片的Title */
    public void setTitleWithLeftImage(String textTitle,int imageId,View.OnClickListener leftImageClick) {
        initView();
        img_ltftImage.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(textTitle)) {

            tv_textTitle.setText(textTitle);
        }
        img_ltftImage.setImageResource(imageId);
        // Replaces the finish listener that initView put on the image; passing null leaves the
        // image with no click action.
        img_ltftImage.setOnClickListener(leftImageClick);
    }

    /** 带有右边图片的Title */
    public void setTitleWithRightImage(String textTitle, int rightImageId, View.OnClickListener rightImageClick) {
        initView();
        img_rightImage.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(textTitle)) {

            tv_textTitle.setText(textTitle);
        }
        img_rightImage.setImageResource(rightImageId);
        img_rightImage.setOnClickListener(rightImageClick);
    }

    /**
     * Runs on every title helper call, so it also resets the clicks on the left text and left
     * image to finish before the caller sets its own.
     */
    private void initView() {


        tv_leftText = findViewById(R.id.title_left_text);
        img_ltftImage = findViewById(R.id.title_image_back);
        tv_textTitle = findViewById(R.id.title_text_title);
        tv_rightText = findViewById(R.id.title_right_text);
        img_rightImage = findViewById(R.id.title_right_image);
        // The left text always closes the activity; no helper replaces this listener.
        tv_leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_ltftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



}
