/*
 * Shows and edits one family member's profile, which arrives as a RoleInfo in the starting intent
 * under RoleInfo.ROLE_KEY. The profile is listed through AboutMeAdapter. Tapping a row opens an
 * editor: photo, nickname, birthday, height, or weight goal (as a stone/pound popup or
 * WeightGoalActivity). The adapter's OnChanged callback sets the sex. Each changed value goes
 * through upLoadRole to HttpsBusiness.updateRole. onSuccess copies the non-null fields of the
 * JsonRoleInfo reply into mCurInfo, refreshes the list, and stores the role through DataEngine. A
 * new photo goes from the camera or the album into tmp_image.jpg, through CropImageActivity, and
 * is uploaded with updateIcon.
 */
package com.solbevio.btcontrol.activity.family;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solbevio.btcontrol.activity.CommonActivity;
import com.solbevio.btcontrol.activity.CropImageActivity;
import com.solbevio.btcontrol.adapter.AboutMeAdapter;
import com.solbevio.btcontrol.helper.HttpsBusiness;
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
 * 角色详情也
 */
public class FamilyMemberActivity extends CommonActivity implements AdapterView.OnItemClickListener, ApiImplListener, OnChangedListener {


    private FamilyMemberActivity.ViewHolder mViewHolder;

    private AboutMeAdapter mAboutMeAdapter;

    private LoadDialog mLoadDialog;
    private HttpsBusiness mApi;
    private NickNameDialog mNickNameDialog;
    /**
     * The role being edited. Replies from the server and results from WeightGoalActivity write
     * into it, and every dialog reads its starting value from it.
     */
    private RoleInfo mCurInfo;
    private DateSelectDialog mDateSelectDialog;
    private HeightSelectDialog mHeightSelectDialog;
    private HeadPhotoDialog mHeadPhotoDialog;
    private DataEngine mDataEngine;
    private static final String TAG = "FamilyMemberActivity";

    private STWeightSelectDialog mStWeightSelectDialog;


    /**
     * Points at the shared tmp_image.jpg. The camera branch overwrites it with FileUtil.uri, and
     * the crop result only checks that it is non-null before uploading the fixed path.
     */
    private Uri imageUri = Uri.fromFile(new File(FileUtil.PATH_PICTURE,
            "tmp_image.jpg"));
    public static final String FLAG_ABLUM_NAME = "ablum";
    public static final String FLAG_PHOTO_NAME = "photo";
    public static final String FLAG_PICTURE_INTENT = "picture";
    /**
     * The four request codes are distinct, so onActivityResult can tell which child activity is
     * returning: album pick, camera capture, crop, or weight goal.
     */
    private static final int FLAG_ABLUM = 0;
    private static final int FLAG_PHOTO = 1;
    private static final int FLAG_RESULT = 2;
    private static final int FLAG_ROLE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate reads the nickname from this object straight away, so the intent has to carry a
        // RoleInfo.
        mCurInfo = (RoleInfo) getIntent().getSerializableExtra(RoleInfo.ROLE_KEY);
        setContentSubView(R.layout.activity_about_me, mCurInfo.getNickname());

        // initView has to run first, because initValue attaches the adapter to the list that
        // initView looked up.
        initView();
        initValue();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancel();
    }

    @Override
    protected void onDestroy() {
        if (mStWeightSelectDialog != null)
            mStWeightSelectDialog.dismiss();
        super.onDestroy();
    }

    private void initValue() {
        mAboutMeAdapter = new AboutMeAdapter(this, mCurInfo);
        mViewHolder.aboutList.setAdapter(mAboutMeAdapter);
        mAboutMeAdapter.setOnChangedListener(this);

        mApi = new HttpsBusiness(this);
        mApi.setApiImplListener(this);

        mLoadDialog = LoadDialog.getShowDialog(this);

    }

    private void initView() {
        mDataEngine = DataEngine.getInstance(this);

        mViewHolder = new ViewHolder();

        mViewHolder.aboutList = findViewById(R.id.about_me_listview);

        //添加操作事件
        mViewHolder.aboutList.setOnItemClickListener(this);
        //添加滑动隐藏输入法事件

        setTouchView(mViewHolder.aboutList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 2 has no case here, so tapping that row does nothing in this method.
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

                // With the stone unit selected, the goal is edited in place. Otherwise
                // WeightGoalActivity opens and returns the updated role under FLAG_ROLE.
                if (PrefsUtil.getInstance(this).getIntWeightUnit() == StandardUtil.UNIT_ST) {
                    // 默认是公斤,若是 单位选的是stlb
                    onSTWeightSelectDialog();
                } else {
                    onWeightGoal();
                }
                break;

        }
    }

    /**
     * Sends one field change for this role's id. The loading dialog is closed again in onSuccess
     * or onFailure.
     */
    private void upLoadRole(String key, String value) {
        if (mApi != null)
            mLoadDialog.show();
        mApi.updateRole(key, value, mCurInfo.getId());
    }


    private void onSTWeightSelectDialog() {
        // Converts the stored weight goal into the text the stone/pound popup starts from.
        String weightGoal = StandardUtil.getInstance(this).getWeightExchangeValue(mCurInfo.getWeight_goal(), "", (byte) 1);
        mStWeightSelectDialog = new STWeightSelectDialog(this, weightGoal, STWeightSelectDialog.MODE_EDIT_TARGET_WEIGHT, mCurInfo);
        mStWeightSelectDialog.showAtLocation(mViewHolder.aboutList, Gravity.BOTTOM, 0, 0);
        mStWeightSelectDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a "stone:pound" string for ST2KG. For example, 10 stone and 5 pounds
                // gives "10:5.0". The result is then uploaded as the weight_goal text.
                float weight = WeightUnitUtil.ST2KG(mStWeightSelectDialog.getStValue() + ":" + (float) mStWeightSelectDialog.getLbValue());
                upLoadRole("weight_goal", weight + "");
            }
        });
    }

    private void onWeightGoal() {
        Intent intent = new Intent(this, WeightGoalActivity.class);
        intent.putExtra(RoleInfo.ROLE_KEY, mCurInfo);
        startActivityForResult(intent, FLAG_ROLE);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed child activities are ignored.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case FLAG_ABLUM:
                    if (data != null) {

                        Uri uri = data.getData();
                        Bitmap bitmap = getBitmapFromUri(uri,
                                this.getContentResolver());
                        if (bitmap != null) {
                            // The compressed copy is written to tmp_image.jpg, which is the file
                            // CropImageActivity is started on. The original bitmap is recycled to
                            // free its memory before cropping begins.
                            Bitmap myBitmap = ImageUtil.comp(bitmap);
                            ImageUtil.savePhotoToSDCard(myBitmap,
                                    FileUtil.PATH_PICTURE, "tmp_image.jpg");
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }

                            Intent intent = new Intent(FamilyMemberActivity.this, CropImageActivity.class);
                            intent.putExtra(FLAG_PICTURE_INTENT,
                                    FLAG_ABLUM_NAME);
                            startActivityForResult(intent, FLAG_RESULT);
                        }
                    }
                    break;
                case FLAG_PHOTO:
                    imageUri = FileUtil.uri;
                    if (imageUri != null) {
                        Intent intent = new Intent(FamilyMemberActivity.this, CropImageActivity.class);
                        intent.putExtra(FLAG_PICTURE_INTENT,
                                FLAG_PHOTO_NAME);
                        startActivityForResult(intent, FLAG_RESULT);
                    }
                    break;
                case FLAG_RESULT:

                    if (imageUri != null) {
                        mLoadDialog.show();
                        mApi.updateIcon(mCurInfo.getId(), FileUtil.PATH_PICTURE + "/tmp_image.jpg");
                    }
                    break;
                case FLAG_ROLE:
                    // This reads data without a null check, so WeightGoalActivity must return an
                    // intent whenever it reports RESULT_OK.
                    mCurInfo = (RoleInfo) data.getSerializableExtra(RoleInfo.ROLE_KEY);
                    if (mAboutMeAdapter != null) mAboutMeAdapter.updata(mCurInfo);
                    break;
            }


        }
    }


    /**
     * Any exception while decoding is caught and null is returned, and the album branch checks for
     * that null before going on.
     */
    public static Bitmap getBitmapFromUri(Uri uri,
                                          ContentResolver contentResolver) {

        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void onHeightSelectDialog() {
        int mode = mDataEngine.getLengthUnit();
        mHeightSelectDialog = null;
        // 1400 为厘米单位，对话框模式 1 为米制，0 为英寸
        if (mode == 1400) {
            mode = 1;
        } else {
            mode = 0;
        }

        mHeightSelectDialog = new HeightSelectDialog(this, mCurInfo.getHeight(), mode);
        mHeightSelectDialog.showAtLocation(mViewHolder.aboutList, Gravity.BOTTOM, 0, 0);
        mHeightSelectDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String height = "";
                // The confirmed height is read in the dialog's current unit. The request is sent
                // only when its text differs from the stored height; stored 170 and a chosen "170"
                // send nothing.
                if (mHeightSelectDialog.getMode() == 1) {
                    height = mHeightSelectDialog.getModeMitr() + "";
                } else {
                    height = mHeightSelectDialog.getModeInch() + "";
                }
                if (!height.equals(mCurInfo.getHeight() + "")) {
                    upLoadRole("height", height);
                }


            }
        });
    }

    private void onDateSelectDialog() {
        mDateSelectDialog = null;
        // The picker starts at the stored birthday. Confirming uploads the date only if it differs
        // from that value.
        mDateSelectDialog = new DateSelectDialog(FamilyMemberActivity.this, mCurInfo.getBirthday());
        mDateSelectDialog.showAtLocation(mViewHolder.aboutList, Gravity.BOTTOM, 0, 0);

        mDateSelectDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String birthday = mDateSelectDialog.getDate();
                if (!mCurInfo.getBirthday().equals(birthday)) {
                    upLoadRole("birthday", birthday);
                }

            }
        });
    }

    private void onNickNameDialog() {
        // The dialog is created once and reused, at 80% of the list width: a 1000-px-wide list
        // gives an 800-px dialog. Its text is reset to the current nickname every time it opens.
        if (mNickNameDialog == null)
            mNickNameDialog = new NickNameDialog(this, (int) (mViewHolder.aboutList.getWidth() * 0.8F), LinearLayout.LayoutParams.WRAP_CONTENT);
        mNickNameDialog.setText(mCurInfo.getNickname());
        mNickNameDialog.showDialog();
        mNickNameDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String result = mNickNameDialog.getText() + "";
                if (!mCurInfo.getNickname().equals(result)) {
                    upLoadRole("nickname", result);
                }

            }
        });
    }


    private void onHeadPhotoDialog() {
        if (mHeadPhotoDialog == null)
            mHeadPhotoDialog = new HeadPhotoDialog(this, (int) (mViewHolder.aboutList.getWidth() * 0.8F), LinearLayout.LayoutParams.WRAP_CONTENT);
        mHeadPhotoDialog.showDialog();
        mHeadPhotoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 captures a camera photo into tmp_image.jpg and returns under FLAG_PHOTO.
                // Mode 1 picks any image and returns under FLAG_ABLUM.
                if (mHeadPhotoDialog.getMode() == 0) {

                    FileUtil.startActionCapture(FamilyMemberActivity.this,
                            new File(FileUtil.PATH_PICTURE, "tmp_image.jpg"), FLAG_PHOTO);
                } else if (mHeadPhotoDialog.getMode() == 1) {
                    // 从相册取图片
                    Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
                    innerIntent.setType("image/*");
                    startActivityForResult(innerIntent, FLAG_ABLUM);
                }


            }
        });

    }

    private void show(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called from onPause so no dialog outlives the foreground activity; the stone popup is
     * closed in onDestroy.
     */
    private void cancel() {
        if (mHeadPhotoDialog != null)
            mHeadPhotoDialog.dismiss();

        if (mNickNameDialog != null)
            mNickNameDialog.dismiss();
        if (mDateSelectDialog != null)
            mDateSelectDialog.dismiss();
        if (mHeightSelectDialog != null)
            mHeightSelectDialog.dismiss();

        closeLoadDialog();
    }


    @Override
    public void OnChanged(View view, int position) {
        // Position 1 uploads 男 (male), and any other position uploads 女 (female).
        LogUtil.e(TAG, position + "");
        if (position == 1)
            upLoadRole("sex", "男");
        else
            upLoadRole("sex", "女");

    }

    private void closeLoadDialog() {
        if (mLoadDialog != null)
            mLoadDialog.dismiss();
    }

    @Override
    public void onSuccess(Object object, Type type) {
        closeLoadDialog();
        // Only a JsonRoleInfo reply for a loaded role is applied. Anything else just closes the
        // dialog.
        if (mCurInfo == null || object == null || type != JsonRoleInfo.getType())
            return;
        Gson gson = new Gson();
        // Round-trips the reply through Gson to turn the parsed object into a typed JsonRoleInfo.
        JsonRoleInfo info = gson.fromJson(gson.toJson(object), JsonRoleInfo.class);
        mCurInfo.setModify_time(info.getModify_time());
        if (info.getBirthday() != null) {
            mCurInfo.setBirthday(info.getBirthday());
            if (mAboutMeAdapter != null) mAboutMeAdapter.updata(mCurInfo);
        }
        if (info.getHeight() != null) {
            // Height arrives as text and is cut to whole units, so "172.6" is stored as 172.
            mCurInfo.setHeight((int) Float.parseFloat(info.getHeight()));
            if (mAboutMeAdapter != null) mAboutMeAdapter.updata(mCurInfo);
        }

        if (info.getNickname() != null) {
            mCurInfo.setNickname(info.getNickname());
            // The nickname is shown in the title rather than in the list.
            setTitle(info.getNickname());

        }
        if (info.getWeight_goal() != null) {
            mCurInfo.setWeight_goal(Float.parseFloat(info.getWeight_goal()));
            if (mAboutMeAdapter != null) mAboutMeAdapter.updata(mCurInfo);
        }
        if (info.getIcon_image_path() != null) {
            mCurInfo.setIcon_image_path(info.getIcon_image_path());
            if (mAboutMeAdapter != null) mAboutMeAdapter.updata(mCurInfo);
        }


        if (info.getSex() != null) {
            mCurInfo.setSex(info.getSex());
            if (mAboutMeAdapter != null) mAboutMeAdapter.updata(mCurInfo);
        }
        LogUtil.i("role", "修改后的角色信息:" + mCurInfo.toString());
        // Saves the merged role. If it is also the active role, DataEngine's current role is
        // replaced, so other screens pick up the change.
        mDataEngine.updateRole(mCurInfo);

        RoleInfo mRole = DataEngine.getInstance(this).getCurRole();
        if (mCurInfo.getId() == mRole.getId()) {
            DataEngine.getInstance(this).setRole(mCurInfo);
        }

    }

    @Override
    public void onFailure(String msg, int errorNo) {
        closeLoadDialog();
        show(msg);
        // Redraws the list from mCurInfo, which a failed request leaves unchanged, so any control
        // the user toggled goes back to the stored value.
        if (mAboutMeAdapter != null)
            mAboutMeAdapter.updata(mCurInfo);
    }

    private class ViewHolder {
        ListView aboutList;
    }
}
