/*
 * Lets the user edit the profile held in the service's user-info data: avatar, nickname, gender,
 * address, constellation and stature. Every picker dialog reports back to onPickerItemSelected,
 * which writes the chosen index into that shared data object and calls setNeedSave; onContentReady
 * fills the views from the same object. For the avatar, the portrait picker starts a camera or
 * gallery activity, onActivityResult only sets pendingUpload, and the next onContentReady starts
 * the upload, whose outcome comes back through onChatMessage or onChatClear. Leaving through the
 * title-bar button or back first checks the nickname and then saves.
 */
package com.brirovio.android.beauty.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirovio.android.beauty.ImageDefaults;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.TTShowApplication;
import com.brirovio.android.beauty.model.UserInfoResult;
import com.brirovio.android.beauty.service.MainService;
import com.brirovio.android.beauty.widget.AddressPickerDialog;
import com.brirovio.android.beauty.widget.AmountPickerDialog;
import com.yixia.zi.widget.a_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class UserInfoSettingActivity extends BaseActivity implements View.OnClickListener,
        MainService.ChatListener, AmountPickerDialog.AmountSelectListener {

    /**
     * Kept so the upload-success callback can show the new avatar without looking the view up
     * again.
     */
    private ImageView headPortraitView;

    /**
     * Items come from array_crop_portrait_source; onPickerItemSelected matches the chosen text
     * against entry 0 for the camera and entry 1 for the gallery.
     */
    private AmountPickerDialog portraitPicker;

    private AmountPickerDialog genderPicker;

    /**
     * A name's index is the stored sex value; index 0 also selects the women's stature names in
     * onClick and showStature.
     */
    private String[] genderNames;

    private AmountPickerDialog constellationPicker;

    /**
     * The stored constellation is the index plus one, so 0 shows as blank.
     */
    private String[] constellationNames;

    private AmountPickerDialog staturePicker;

    /**
     * Two name sets for the same stature values 0 to 3; which set is shown depends on gender.
     */
    private String[] statureManNames;

    private String[] statureWomanNames;

    /**
     * Cache file named by the current milliseconds with a .tmp suffix. It is the camera output,
     * the crop output, the file the gallery bitmap is written to and the path that is uploaded; it
     * is cleared on cancel.
     */
    private Uri tempImageUri;

    private String[] forbiddenKeyWords;

    private String[] sensitiveWords;

    /**
     * Set by onActivityResult once an avatar image is ready, then read and cleared by
     * onContentReady, which starts the upload.
     */
    private boolean pendingUpload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared frame layout comes first; this screen's own layout is inflated into its
        // id_page_content container.
        setContentView(R.layout.layout_main);

        View content = getLayoutInflater().inflate(R.layout.layout_user_info_setting, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) findViewById(R.id.id_page_content)).addView(content, layoutParams);

        // Only the back button and the title are shown in the title bar.
        findViewById(R.id.id_title_bar_right_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.id_top_right_btn).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.title)).setText(R.string.edit_user_info);
        ((ImageView) findViewById(R.id.id_top_left_btn)).setImageResource(R.drawable.img_back);
        findViewById(R.id.id_top_left_btn).setOnClickListener(this);
        findViewById(R.id.id_sign_out).setOnClickListener(this);

        findViewById(R.id.id_head_portrait_layout).setOnClickListener(this);
        findViewById(R.id.id_gender_layout).setOnClickListener(this);
        findViewById(R.id.id_address_layout).setOnClickListener(this);
        findViewById(R.id.id_constellation_layout).setOnClickListener(this);
        findViewById(R.id.id_figure_layout).setOnClickListener(this);

        headPortraitView = (ImageView) findViewById(R.id.id_head_portrait);

        portraitPicker = new AmountPickerDialog(this, this);
        portraitPicker.setTitleRes(R.string.upload_head_portrait);
        portraitPicker.setItems(getResources().getStringArray(R.array.array_crop_portrait_source));

        genderPicker = new AmountPickerDialog(this, this);
        // The gender, constellation and stature pickers use single choice; the portrait picker is
        // a plain list of sources.
        genderPicker.enableSingleChoice();
        genderPicker.setTitleRes(R.string.gender);
        genderNames = getResources().getStringArray(R.array.array_gender);
        genderPicker.setItems(genderNames);

        // 初始化昵称过滤用的关键字/敏感词数据
        forbiddenKeyWords = getResources().getStringArray(R.array.array_key_word);
        sensitiveWords = getResources().getStringArray(R.array.array_sensitive_word);

        constellationNames = getResources().getStringArray(R.array.array_constellation);

        constellationPicker = new AmountPickerDialog(this, this);
        constellationPicker.enableSingleChoice();
        constellationPicker.setTitleRes(R.string.constellation);
        constellationPicker.setItems(constellationNames);

        statureManNames = getResources().getStringArray(R.array.array_stature_man);
        statureWomanNames = getResources().getStringArray(R.array.array_stature_woman);

        staturePicker = new AmountPickerDialog(this, this);
        staturePicker.enableSingleChoice();
        staturePicker.setTitleRes(R.string.stature);
        // Stature values are set once, but the item names are set in onClick each time, so they
        // follow the gender currently shown.
        staturePicker.setItemValues(new int[] {
                0, 1, 2, 3
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture, crop or pick drops the temp file, and pendingUpload stays false, so
        // the old avatar URL keeps being shown.
        if (resultCode != RESULT_OK) {
            tempImageUri = null;
            return;
        }
        // Request codes chain the avatar flow. 1 is the camera shot saved to tempImageUri, which
        // is then handed to the crop activity as 2. 3 is a gallery pick already cropped by the
        // picker that comes back as a bitmap. Every path that has an image ends by setting
        // pendingUpload.
        switch (requestCode) {
        case 1:
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(tempImageUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // The crop is a 1:1 square scaled to 153x153 and written back over tempImageUri as
            // JPEG; return-data is false, so the result arrives as that file, not as a bitmap in
            // the intent.
            intent.putExtra("outputX", 153);
            intent.putExtra("outputY", 153);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            startActivityForResult(intent, 2);
            break;
        // The crop has already written the file, so only the upload flag is needed.
        case 2:
            pendingUpload = true;
            break;
        case 3:
            if (data != null) {
                Bitmap photo = data.getParcelableExtra("data");
                // A gallery result without a bitmap leaves nothing to upload, so the temp file is
                // forgotten and the flag is not set.
                if (photo == null) {
                    tempImageUri = null;
                    break;
                }
                try {
                    // The bitmap is written as JPEG at quality 90 to the temp file's path, where
                    // onContentReady will read it for upload.
                    FileOutputStream out = new FileOutputStream(tempImageUri.getEncodedPath());
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
            pendingUpload = true;
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // An invalid nickname keeps the user on the screen; isNicknameValid has already shown the
        // toast.
        if (isNicknameValid()) {
            saveUserInfo();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_top_left_btn:
            if (isNicknameValid()) {
                saveUserInfo();
                finish();
            }
            break;
        case R.id.id_head_portrait_layout:
            portraitPicker.show();
            break;
        case R.id.id_gender_layout:
            genderPicker.show();
            break;
        case R.id.id_address_layout:
            // The address is stored as province and city joined by "-". It is marked for saving
            // only when it differs from the stored location.
            new AddressPickerDialog(this, new AddressPickerDialog.OnAddressSelectedListener() {

                @Override
                public final void onAddressSelected(String province, String city) {
                    String address = province + "-" + city;
                    UserInfoResult.Data data = getService().getUserInfo().getData();
                    if (!address.equals(data.getLocation())) {
                        data.setLocation(address);
                        data.setNeedSave(true);
                        ((TextView) findViewById(R.id.id_location_textview)).setText(address);
                    }
                }
            }).show();
            break;
        case R.id.id_constellation_layout:
            constellationPicker.show();
            break;
        case R.id.id_figure_layout:
            // The stature names follow the gender text on screen, not the stored sex. The first
            // gender name gives the women's list and any other text gives the men's.
            String gender = ((TextView) findViewById(R.id.id_gender_textview)).getText()
                    .toString();
            if (gender.equals(genderNames[0])) {
                staturePicker.setItems(statureWomanNames);
            } else {
                staturePicker.setItems(statureManNames);
            }
            staturePicker.show();
            break;
        // Sign-out finishes without checking or saving the nickname.
        case R.id.id_sign_out:
            getService().logout();
            this.finish();
            break;
        }
    }

    @Override
    public final void onPickerItemSelected(AmountPickerDialog source, int pos, String amount) {
        // The data object is read once here, and every branch below writes into it.
        UserInfoResult.Data data = getService().getUserInfo().getData();
        if (source == portraitPicker) {
            String[] strings = getResources().getStringArray(R.array.array_crop_portrait_source);
            // Every source choice gets a fresh temp file, so a cancelled earlier attempt never
            // reuses a path.
            tempImageUri = Uri.fromFile(new File(getService().getCacheManager().getImageCachePath()
                    + File.separator + System.currentTimeMillis() + ".tmp"));
            // The source is chosen by comparing text, so the order of this array must match the
            // camera and gallery branches.
            if (amount.equals(strings[0])) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
                startActivityForResult(intent, 1);
            } else if (amount.equals(strings[1])) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 153);
                intent.putExtra("outputY", 153);
                intent.putExtra("scale", true);
                intent.putExtra("return-data", true);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", true);
                startActivityForResult(intent, 3);
            }
        } else if (source == genderPicker) {
            ((TextView) findViewById(R.id.id_gender_textview)).setText(amount);
            // The index of the matching name becomes the sex value. Text that matches no name
            // changes the label but stores nothing.
            for (int i = 0; i < genderNames.length; ++i) {
                if (genderNames[i].equals(amount)) {
                    data.setSex(i);
                    data.setNeedSave(true);
                    break;
                }
            }
            // The stature label is redrawn because its wording depends on the new sex.
            showStature(getService().getUserInfo());
        } else if (source == constellationPicker) {
            ((TextView) findViewById(R.id.id_constellation_textview)).setText(amount);
            for (int i = 0; i < constellationNames.length; ++i) {
                if (constellationNames[i].equals(amount)) {
                    // Stored one-based, so choosing the third name stores 3.
                    data.setConstellation(i + 1);
                    data.setNeedSave(true);
                    break;
                }
            }
        } else if (source == staturePicker) {
            ((TextView) findViewById(R.id.id_figure_textview)).setText(amount);
            // The picker position is stored directly as the stature value, 0 to 3.
            data.setStature(pos);
            data.setNeedSave(true);
        }
    }

    @Override
    protected final void onContentReady() {
        UserInfoResult result = getService().getUserInfo();
        // After an image result, the upload starts and the old URL is not loaded. The new picture
        // is shown by onChatMessage when the upload succeeds.
        if (pendingUpload) {
            getService().uploadAvatar(tempImageUri.getEncodedPath());
            TTShowApplication.showProgressDialog(this, getString(R.string.uploading_avatar));
            pendingUpload = false;
        } else {
            loadImage((ImageView) findViewById(R.id.id_head_portrait),
                    result.getData().getPicUrl(), result.getData().getPicCacheName(),
                    ImageDefaults.WIDTH, ImageDefaults.HEIGHT, R.drawable.app_icon);
        }
        EditText nickNameEditText = (EditText) findViewById(R.id.id_nickname_textview);
        String nickName = result.getData().getNickName();
        nickNameEditText.setText(nickName);
        // Puts the cursor after the last character of the loaded nickname.
        nickNameEditText.setSelection(nickName.length());

        TextView genderTextView = (TextView) findViewById(R.id.id_gender_textview);
        // The stored sex is used directly as an index into genderNames.
        genderTextView.setText(genderNames[result.getData().getSex()]);
        genderPicker.setSelection(result.getData().getSex());

        TextView locationTextView = (TextView) findViewById(R.id.id_location_textview);
        locationTextView.setText(result.getData().getLocation() == null ? "" : result.getData()
                .getLocation());

        TextView constellationTextView = (TextView) findViewById(R.id.id_constellation_textview);
        int index = result.getData().getConstellation();
        // Only 1 to 12 map to a name; for example, 3 shows constellationNames[2], and 0 or any
        // out-of-range value shows blank.
        String constellation = index > 0 && index < 13 ? constellationNames[index - 1] : "";
        constellationTextView.setText(constellation);
        constellationPicker.setSelection(result.getData().getConstellation() - 1);

        showStature(result);
    }

    @Override
    public final void onChatMessage(String extra) {
        TTShowApplication.dismissProgressDialog();
        TTShowApplication.showToast(R.string.upload_portrait_success_tip, a_2.b);
        getService().getUserInfo().getData().setPicUrl(extra);
        getService().getUserInfo().getData().setNeedSave(true);
        final String profileCache = getService().getUserInfo().getData().getPicCacheName();
        preloadImage(extra, profileCache, ImageDefaults.WIDTH, ImageDefaults.HEIGHT);
        loadImage(headPortraitView, extra, profileCache,
                ImageDefaults.WIDTH, ImageDefaults.HEIGHT,
                0);
    }

    @Override
    public final void onChatClear() {
        // Upload failed: the progress dialog is closed and the stored picture is left unchanged.
        TTShowApplication.dismissProgressDialog();
        TTShowApplication.showToast(R.string.upload_portrait_failure_tip, a_2.b);
    }

    private void showStature(UserInfoResult result) {
        int stature = result.getData().getStature();
        String statureName;
        // A negative stature means it is not set; the label is blanked and the picker selection is
        // not changed.
        if (stature < 0) {
            statureName = "";
        } else {
            // Keeps the index within the four values; for example, a stored 6 shows entry 2.
            stature %= 4;
            // Sex 0 uses the women's names, matching the first-gender-name rule in onClick.
            if (result.getData().getSex() == 0) {
                statureName = statureWomanNames[stature];
            } else {
                statureName = statureManNames[stature];
            }
            staturePicker.setSelection(stature);
        }
        ((TextView) findViewById(R.id.id_figure_textview)).setText(statureName);
    }

    private boolean isNicknameValid() {
        EditText nickNameEditText = (EditText) findViewById(R.id.id_nickname_textview);
        String nickName = nickNameEditText.getText().toString();
        // The length limit is checked first, so a nickname longer than 30 characters gets its own
        // message before any word check.
        if (nickName.length() <= 30) {
            // A substring match against any keyword or sensitive word rejects the nickname; the
            // first hit shows a toast and stops the check.
            for (String item : forbiddenKeyWords) {
                if (nickName.contains(item)) {
                    TTShowApplication.showToast(R.string.nickname_invalid, a_2.b);
                    return false;
                }
            }
            for (String item : sensitiveWords) {
                if (nickName.contains(item)) {
                    TTShowApplication.showToast(R.string.nickname_invalid, a_2.b);
                    return false;
                }
            }
        } else {
            TTShowApplication.showToast(R.string.nickname_must_less_than_30, a_2.b);
            return false;
        }
        return true;
    }

    private void saveUserInfo() {
        EditText nickNameEditText = (EditText) findViewById(R.id.id_nickname_textview);
        String nickName = nickNameEditText.getText().toString();
        UserInfoResult.Data data = getService().getUserInfo().getData();
        // The nickname is marked for saving only when it changed.
        if (!nickName.equals(data.getNickName())) {
            data.setNickName(nickName);
            data.setNeedSave(true);
        }
        // Called even when the nickname is unchanged, because the pickers, the address dialog and
        // the avatar callback may already have set needSave.
        getService().saveUserInfo();
        super.onBackPressed();
    }

}
