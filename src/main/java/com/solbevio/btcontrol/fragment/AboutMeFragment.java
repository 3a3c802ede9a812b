/*
 * Shows the main role's profile as a list and lets the user edit its photo, nickname, birthday,
 * height, sex and weight goal. Each resume reloads the role from DataEngine into a new
 * AboutMeAdapter and HttpsBusiness. A list tap opens the matching dialog, and its confirm sends
 * one field through upLoadRole while the loading dialog shows. The reply reaches onSuccess, which
 * copies the returned fields onto roleInfo and stores it, or onFailure, which shows the error and
 * redraws the list. The photo edit runs through onActivityResult in steps: camera or album, then
 * crop, then upload.
 */
package com.solbevio.btcontrol.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.solbevio.btcontrol.activity.CropImageActivity;
import com.solbevio.btcontrol.activity.family.WeightGoalActivity;
import com.solbevio.btcontrol.adapter.AboutMeAdapter;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.btcontrol.newversion.view.activity.NewMainActivity;
import com.solbevio.btlib.util.WeightUnitUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.listener.OnChangedListener;
import com.solbevio.code.util.FileUtil;
import com.solbevio.code.util.ImageUtil;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.json.JsonRoleInfo;
import com.solbevio.view.dialog.DateSelectDialog;
import com.solbevio.view.dialog.HeadPhotoDialog;
import com.solbevio.view.dialog.HeightSelectDialog;
import com.solbevio.view.dialog.LoadDialog;
import com.solbevio.view.dialog.NickNameDialog;
import com.solbevio.view.dialog.STWeightSelectDialog;
import com.google.gson.Gson;
import com.dalletec.btcontrol.main.R;

import java.io.File;
import java.lang.reflect.Type;

/**
 * The fragment both sends each role update and receives its reply. It also handles list taps and
 * the adapter's sex change callback (OnChanged).
 */
public class AboutMeFragment extends LazyFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ApiImplListener, OnChangedListener {

    private DataEngine mDataEngine;


    private final static String TAG = "AboutMeFragment";
    private HeightSelectDialog mHeightSelectDialog;
    private RoleInfo roleInfo;
    private HttpsBusiness mApi;
    private LoadDialog mLoadDialog;
    private DateSelectDialog mDateSelectDialog;
    private AboutMeAdapter mAboutMeAdapter;
    private NickNameDialog mNickNameDialog;
    private HeadPhotoDialog mHeadPhotoDialog;

    /**
     * Extra key and its two values; they tell CropImageActivity whether the image came from the
     * album or the camera.
     */
    public static final String FLAG_PICTURE_INTENT = "picture";

    public static final String FLAG_ABLUM_NAME = "ablum";

    public static final String FLAG_PHOTO_NAME = "photo";
    /**
     * Request codes that onActivityResult switches on: album (0) and camera (1) both lead to the
     * crop request (2), and the crop result starts the upload.
     */
    private static final int FLAG_PHOTO = 1;

    private static final int FLAG_ABLUM = 0;

    private static final int FLAG_RESULT = 2;
    private STWeightSelectDialog mStWeightSelectDialog;

    private class ViewHolder {
        ListView aboutList;
        ImageView backButton;
    }

    private ViewHolder mViewHolder;
    /**
     * Names tmp_image.jpg under FileUtil.PATH_PICTURE, the one file used for camera output, the
     * album copy and the upload; onActivityResult only checks this field for null.
     */
    private Uri imageUri = Uri.fromFile(new File(FileUtil.PATH_PICTURE,
            "tmp_image.jpg"));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_about_me, container, false);
        instance = (NewMainActivity) getActivity();
        initView();
        return mParentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list and roleInfo are rebuilt from DataEngine's main role
        // after returning from WeightGoalActivity or the photo screens.
        initValue();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the loading dialog and the popups so none stays shown after the fragment leaves
        // the screen; the stone popup is closed in onDestroy.
        cancel();
    }

    @Override
    public void onDestroy() {
        if (mStWeightSelectDialog != null) {
            mStWeightSelectDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initValue() {
        roleInfo = mDataEngine.getMainRole();
        mAboutMeAdapter = new AboutMeAdapter(instance, roleInfo);
        mViewHolder.aboutList.setAdapter(mAboutMeAdapter);
        mAboutMeAdapter.setOnChangedListener(this);
        // A new HttpsBusiness is made on each resume with this fragment as its listener;
        // upLoadRole skips the request while it is still null.
        mApi = new HttpsBusiness(instance);
        mApi.setApiImplListener(this);
    }


    private void initView() {
        mDataEngine = DataEngine.getInstance(instance);
        mViewHolder = new ViewHolder();
        mViewHolder.aboutList = mParentView.findViewById(R.id.about_me_listview);
        mViewHolder.backButton = mParentView.findViewById(R.id.about_me_back);
        mViewHolder.backButton.setOnClickListener(this);
        mViewHolder.aboutList.setOnItemClickListener(this);
        // Made once per view; upLoadRole and the icon upload reuse it.
        mLoadDialog = LoadDialog.getShowDialog(instance);
    }

    @Override
    public void onClick(View v) {
        if (instance == null) {
            return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the adapter's row order; position 2 and any position above 5 have no
        // case here and do nothing.
        switch (position) {
            case 0:
                onHeadPhotoDialog();
                break;
            case 1:
                onNickNameDialog();
                break;
            case 3:
                onDateSelectDialog();
                break;
            case 4:
                onHeightSelectDialog();
                break;
            case 5:
                //体重目标
                if (PrefsUtil.getInstance(instance).getIntWeightUnit() == StandardUtil.UNIT_ST) {
                    onSTWeightSelectDialog();
                } else {
                    onWeightGoal();
                }
                break;
        }
    }

    /**
     * 跳转到 体重目标
     */
    private void onWeightGoal() {
        Intent intent = new Intent(instance, WeightGoalActivity.class);
        // The whole role goes to the goal screen as an extra under RoleInfo.ROLE_KEY.
        intent.putExtra(RoleInfo.ROLE_KEY, roleInfo);
        instance.startActivity(intent);
        instance.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * 改变 目标体重（英石）
     */
    private void onSTWeightSelectDialog() {
        StandardUtil standardUtil = StandardUtil.getInstance(instance);
        // StandardUtil turns the stored goal into the picker's start value. The dialog is rebuilt
        // on every tap, so it always starts from the current roleInfo.
        String weightParams = standardUtil.getWeightExchangeValue(roleInfo.getWeight_goal(), "", (byte) 1);
        mStWeightSelectDialog = new STWeightSelectDialog(instance, weightParams, STWeightSelectDialog.MODE_EDIT_TARGET_WEIGHT, roleInfo);
        mStWeightSelectDialog.showAtLocation(mViewHolder.aboutList, Gravity.BOTTOM, 0, 0);
        mStWeightSelectDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ST2KG takes a "stone:pound" string, and the pound value is cast to float first,
                // so 3 pounds appears as "3.0". The kilogram result is sent as text, so 63.5f
                // becomes "63.5". No comparison is made here, so confirming an unchanged goal
                // still sends a request.
                float weightGoalKg = WeightUnitUtil.ST2KG(mStWeightSelectDialog.getStValue() + ":" + (float) mStWeightSelectDialog.getLbValue());
                upLoadRole("weight_goal", weightGoalKg + "");
            }
        });
    }

    /**
     * 改变 身高
     */
    private void onHeightSelectDialog() {
        // A length unit of 1400 selects mode 1, whose value is read back with getModeMitr; any
        // other unit selects mode 0 and getModeInch.
        int mode = mDataEngine.getLengthUnit() == 1400 ? 1 : 0;
        mHeightSelectDialog = null;
        mHeightSelectDialog = new HeightSelectDialog(instance, roleInfo.getHeight(), mode);
        mHeightSelectDialog.showAtLocation(mViewHolder.aboutList, Gravity.BOTTOM, 0, 0);
        mHeightSelectDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String setHeight = "";
                if (mHeightSelectDialog.getMode() == 1) {
                    setHeight = mHeightSelectDialog.getModeMitr() + "";
                } else {
                    setHeight = mHeightSelectDialog.getModeInch() + "";
                }
                // Compared as text with the stored height, so picking 170 when the role already
                // has 170 sends nothing.
                if (!setHeight.equals(roleInfo.getHeight() + "")) {
                    upLoadRole("height", setHeight);
                }
            }
        });
    }

    /**
     * 改变 出生日期
     */
    private void onDateSelectDialog() {
        mDateSelectDialog = null;
        mDateSelectDialog = new DateSelectDialog(instance, roleInfo.getBirthday());
        mDateSelectDialog.showAtLocation(mViewHolder.aboutList, Gravity.BOTTOM, 0, 0);
        mDateSelectDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a date string that differs from the stored birthday is uploaded.
                if (!mDateSelectDialog.getDate().equals(roleInfo.getBirthday())) {
                    upLoadRole("birthday", mDateSelectDialog.getDate());
                }
            }
        });
    }

    /**
     * 修改 昵称
     */
    private void onNickNameDialog() {
        // Created on first use at 80% of the list's width at that moment, so a 1080 px list gives
        // an 864 px dialog. Later openings reuse it and only reset its text.
        if (mNickNameDialog == null) {
            mNickNameDialog = new NickNameDialog(instance,
                    (int) (mViewHolder.aboutList.getWidth() * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mNickNameDialog.setText(roleInfo.getNickname());
        mNickNameDialog.showDialog();
        mNickNameDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding an empty string turns whatever getText returns into a String for the
                // comparison with the stored nickname.
                String nickname = mNickNameDialog.getText() + "";
                if (!nickname.equals(roleInfo.getNickname())) {
                    upLoadRole("nickname", nickname);
                }
            }
        });
    }

    /**
     * Shows the loading dialog before the request, and onSuccess or onFailure closes it. The field
     * names sent are "nickname", "birthday", "height", "weight_goal" and "sex". roleInfo itself is
     * not changed until the reply arrives.
     */
    private void upLoadRole(String requestName, String requestValue) {
        mLoadDialog.show();
        if (mApi != null) {
            mApi.updateRole(requestName, requestValue, roleInfo.getId());
        }
    }

    /**
     * 修改头像
     */
    private void onHeadPhotoDialog() {
        // Built once, at 80% of the list width, like the nickname dialog.
        if (mHeadPhotoDialog == null) {
            mHeadPhotoDialog = new HeadPhotoDialog(instance,
                    (int) (mViewHolder.aboutList.getWidth() * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mHeadPhotoDialog.showDialog();
        mHeadPhotoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 asks the camera app to write straight into tmp_image.jpg. Mode 1 lets the
                // user pick any image content, which the album branch later copies into that file.
                if (mHeadPhotoDialog.getMode() == 0) {
                    Intent getImageByCamera = new Intent(
                            "android.media.action.IMAGE_CAPTURE");
                    getImageByCamera.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(FileUtil.PATH_PICTURE,
                                    "tmp_image.jpg")));
                    startActivityForResult(getImageByCamera, FLAG_PHOTO);
                } else if (mHeadPhotoDialog.getMode() == 1) {
                    Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT, null);
                    getAlbum.setType("image/*");
                    startActivityForResult(getAlbum, FLAG_ABLUM);
                }
            }
        });
    }

    /**
     * Toast helpers: one takes a message text, the other a string resource id.
     */
    private void show(String s) {
        Toast.makeText(instance, s, Toast.LENGTH_SHORT).show();
    }

    private void show(int s) {
        Toast.makeText(instance, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * 关闭网络加载效果
     */
    private void closeLoadDailog() {
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
        }
    }

    /**
     * 销毁 所有弹出框
     */
    private void cancel() {
        closeLoadDailog();
        if (mHeadPhotoDialog != null) {
            mHeadPhotoDialog.dismiss();
        }

        if (mNickNameDialog != null) {
            mNickNameDialog.dismiss();
        }

        if (mDateSelectDialog != null) {
            mDateSelectDialog.dismiss();
        }

        if (mHeightSelectDialog != null) {
            mHeightSelectDialog.dismiss();
        }
    }

    @Override
    public void OnChanged(View laseView, int position) {
        /**
         * position == 0 女
         * position == 1 男
         */
        LogUtil.e(TAG, position + "");
        // Any position other than 1 sends the second value.
        if (position == 1) {
            upLoadRole("sex", "男");
        } else {
            upLoadRole("sex", "女");
        }
    }

    @Override
    public void onSuccess(Object object, Type type) {
            /**关闭 网络 加载效果*/
        closeLoadDailog();

        // Returns when the object is null or the type differs from JsonRoleInfo's type.
        if (object == null || type != JsonRoleInfo.getType()) {
            return;
        }
        // Round trip through Gson: the reply object is serialized and parsed again as JsonRoleInfo
        // so its fields can be read.
        Gson gson = new Gson();
        String userJson = gson.toJson(object);
        JsonRoleInfo jsonUserInfo = gson.fromJson(userJson, JsonRoleInfo.class);
        // Modify time is always copied; every other field is copied only when the reply carries
        // it, so a reply for one field leaves the rest of roleInfo as it was.
        roleInfo.setModify_time(jsonUserInfo.getModify_time());
        if (jsonUserInfo.getBirthday() != null) {
            roleInfo.setBirthday(jsonUserInfo.getBirthday());
        }
        if (jsonUserInfo.getHeight() != null) {
            // Height arrives as text and is cut to an int, so "170.6" becomes 170.
            roleInfo.setHeight((int) Float.parseFloat(jsonUserInfo.getHeight()));
        }
        if (jsonUserInfo.getNickname() != null) {
            roleInfo.setNickname(jsonUserInfo.getNickname());
        }
        if (jsonUserInfo.getWeight_goal() != null) {
            roleInfo.setWeight_goal(Float.parseFloat(jsonUserInfo.getWeight_goal()));
        }
        if (jsonUserInfo.getIcon_image_path() != null) {
            roleInfo.setIcon_image_path(jsonUserInfo.getIcon_image_path());
        }
        if (jsonUserInfo.getSex() != null) {
            roleInfo.setSex(jsonUserInfo.getSex());
        } else {
            // When the reply has no sex field, the list is redrawn from the updated roleInfo.
            if (mAboutMeAdapter != null) {
                mAboutMeAdapter.updata(roleInfo);
            }
        }
        // Sets the role as main role and saves it, so the next initValue reads the new values.
        mDataEngine.setMainRole(roleInfo);
        mDataEngine.updateRole(roleInfo);
    }

    @Override
    public void onFailure(String err, int errCode) {
        // roleInfo was not changed, so redrawing the adapter from it puts the list back to the
        // stored values.
        closeLoadDailog();
        show(err);
        if (mAboutMeAdapter != null) {
            mAboutMeAdapter.updata(roleInfo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            /**note 关闭 网络 加载效果*/
        closeLoadDailog();
        // Other results end the photo flow with no further step.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FLAG_ABLUM:
                    // Reads the picked image, compresses it with ImageUtil.comp and saves it over
                    // tmp_image.jpg, then frees the bitmap. The crop intent carries only the
                    // source name, not the image.
                    if (imageUri != null) {
                        Bitmap bitmap = getBitmapFromUri(data.getData(),
                                instance.getContentResolver());
                        if (bitmap != null) {
                            // note 对图片进行压缩
                            bitmap = ImageUtil.comp(bitmap);
                            // note 把压缩后的bitmap保存在sd卡中
                            ImageUtil.savePhotoToSDCard(bitmap,
                                    FileUtil.PATH_PICTURE, "tmp_image.jpg");
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }

                            // note 用于把已经保存在sd卡中的图片进行裁剪
                            Intent intent = new Intent(instance,
                                    CropImageActivity.class);
                            intent.putExtra(FLAG_PICTURE_INTENT, FLAG_ABLUM_NAME);
                            startActivityForResult(intent, FLAG_RESULT);
                        }
                    }
                    break;
                case FLAG_PHOTO:
                    if (imageUri != null) {
                        Intent intent = new Intent(instance,
                                CropImageActivity.class);
                        intent.putExtra(FLAG_PICTURE_INTENT, FLAG_PHOTO_NAME);
                        startActivityForResult(intent, FLAG_RESULT);
                    }
                    break;
                // The upload sends the file at PATH_PICTURE/tmp_image.jpg through updateIcon, and
                // the listener is set again so the reply reaches onSuccess.
                case FLAG_RESULT:
                    if (imageUri != null) {
                        mLoadDialog.show();
                        mApi.updateIcon(roleInfo.getId(), FileUtil.PATH_PICTURE
                                + "/tmp_image.jpg");
                        mApi.setApiImplListener(this);
                    }
                    break;
            }
        }
    }

    /**
     * @param uri 图片地址
     * @param cr
     * @return Bitmap，读取失败时为 null
     */
    public static Bitmap getBitmapFromUri(Uri uri, ContentResolver cr) {
        // Any exception from MediaStore, for example from an unreadable uri, gives null instead of
        // being thrown. The album branch then skips compression and crop.
        Bitmap bitmap = null;
        boolean read = true;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
        } catch (Exception e) {
            read = false;
            e.printStackTrace();
        }
        if (read) {
            return bitmap;
        } else {
            return null;
        }
    }

}
