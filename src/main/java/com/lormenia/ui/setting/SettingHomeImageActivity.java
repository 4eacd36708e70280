package com.lormenia.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.player.initialization.I;
import com.lormenia.ui.picture.PictureHomeImageActivity;

/**
 * 메뉴명 : 설정 > 홈 이미지 설정
 *
 * Three choices, stored as the home image type HomeActivity reads: the first bundled image
 * (type 1), the second bundled image (type 0, the stored default), or a picture picked from the
 * gallery (type 2 with its file path).
 */
public class SettingHomeImageActivity extends Activity implements View.OnClickListener {

    private static final int REQUEST_HOME_IMAGE = 1;

    private RadioGroup mHomeImageGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_home_image_activity);

        ((TextView) findViewById(R.id.title)).setText(R.string.setting_home_image);

        mHomeImageGroup = (RadioGroup) findViewById(R.id.home_image_group);
        checkCurrentType();

        // Click, not checked-change, so that restoring the check above stores nothing, and a tap
        // on the checked picture choice opens the picker again.
        findViewById(R.id.home_image_type_01).setOnClickListener(this);
        findViewById(R.id.home_image_type_02).setOnClickListener(this);
        findViewById(R.id.home_image_type_03).setOnClickListener(this);
    }

    /**
     * Checks the choice for the stored type. Like HomeActivity, any type other than 1 or 2 is
     * the second bundled image.
     */
    private void checkCurrentType() {
        int imgType = I.R.getHomeImageType(this);
        if (imgType == 1) {
            mHomeImageGroup.check(R.id.home_image_type_01);
        } else if (imgType == 2) {
            mHomeImageGroup.check(R.id.home_image_type_03);
        } else {
            mHomeImageGroup.check(R.id.home_image_type_02);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_image_type_01:
                I.R.setHomeImageType(this, 1, null);
                I.R.showToastMessage(this, R.string.setting_set_home_image_noti);
                break;
            case R.id.home_image_type_02:
                I.R.setHomeImageType(this, 0, null);
                I.R.showToastMessage(this, R.string.setting_set_home_image_noti);
                break;
            case R.id.home_image_type_03:
                Intent intent = new Intent(this, PictureHomeImageActivity.class);
                startActivityForResult(intent, REQUEST_HOME_IMAGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_HOME_IMAGE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            String path = data.getStringExtra("homeImagePath");
            I.R.setHomeImageType(this, 2, path);
            I.R.showToastMessage(this, R.string.setting_set_home_image_noti);
        } else {
            // No picture picked: the check goes back to the stored choice.
            checkCurrentType();
        }
    }
}
