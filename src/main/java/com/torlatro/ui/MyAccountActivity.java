/*
 * Shows the signed-in member's avatar, name and mobile number and lets the member replace the
 * avatar using the camera or the gallery. A popup picks the source, doHandlerPhoto starts the
 * matching activity, and onActivityResult shrinks the chosen image. The result is kept as
 * bitmapPhoto and as a JPEG Base64 string in sCurrentHeadImg, then uploadimg posts it. The reply
 * reaches mHandler, which on errcode 1 saves the returned image path under memberavatar in the
 * user preferences and shows bitmapPhoto. The remaining rows open the address, password and
 * profile screens, and dismissing the loading dialog frees the request.
 */
package com.torlatro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.common.HttpRequestAsyncNameValue;
import com.torlatro.common.PictureUtils;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.view.CircleImageView;
import com.torlatro.view.SelectPopupwindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyAccountActivity extends Activity implements View.OnClickListener, DialogUtil.OnDialogDismissListener {

    private Intent mIntent = null;

    private Button myaccount_bak_btn;
    private RelativeLayout layout_btn_personal_address_manager;
    private RelativeLayout layout_btn_personal_updatepwd;
    private RelativeLayout layout_btn_personal_inprovedata;
    private RelativeLayout layout_btn_personal_hadaface;
    private TextView personal_usernamedesc;
    private TextView personal_bind_mobilephonedesc;
    private UserEntity userModel;
    private AppContext appContext;
    private CircleImageView personal_hadicon;
    private ImageLoader imageLoader;
    private DialogUtil dialogUtil;
    /**
     * Used both as the argument to doHandlerPhoto and as the startActivityForResult code that
     * onActivityResult matches.
     */
    private final int REQUEST_CODE_CAMERA = 1024;
    private final int REQUEST_CODE_GELLERY = 2048;
    private Bitmap bitmapPhoto;
    /**
     * Base64 text of the last compressed avatar; uploadimg does nothing while this is null.
     */
    private String sCurrentHeadImg; // 临时保存上传头像
    /**
     * Set by createImageFile before the camera starts and read back once the camera returns, to
     * register, load or delete that file.
     */
    private String mCurrentPhotoPath;
    /**
     * A single request object shared by the upload, mHandler and the dialog dismiss callback.
     */
    private HttpRequestAsyncNameValue httpAsyncNameValue = new HttpRequestAsyncNameValue();
    private SelectPopupwindow menuWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.myaccount_layout);
        // The cast requires the application class to be AppContext, whose userPreferences and
        // getUserEntity are used below.
        appContext = (AppContext) getApplication();
        initView();
        initData();
        initEvent();
        // The order matters: initView binds the views and the dialog that initEvent registers
        // listeners on, and initData sets the userModel that initLoad reads.
        initLoad();
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only arg1 1001 with what 10043 parses the upload reply. Arg1 1003 shows the network
            // toast, and any other arg1 is ignored, leaving the dialog open.
            if (msg.arg1 == 1001) {
                if (msg.what == 10043) {
                    // The dialog is closed before branching. A reply that cannot be parsed frees
                    // the request without any message.
                    ErrorEntity err = ErrCodeParse.parseError(httpAsyncNameValue.getResponseText());
                    MyAccountActivity.this.dialogUtil.dismissDialog();// 关闭提示
                    if (err == null) {
                        httpAsyncNameValue.free();
                    } else if (err.getErrcode() == 1) {
                        SharedPreferences.Editor editor = appContext.userPreferences.edit();
                        // parseGetHeadPath returns null for an empty or unreadable items array,
                        // and putString with null removes the memberavatar entry.
                        editor.putString("memberavatar", parseGetHeadPath(httpAsyncNameValue.getResponseText()));
                        editor.commit();
                        // Shows the locally shrunk bitmap rather than downloading the image from
                        // the returned path.
                        personal_hadicon.setImageBitmap(bitmapPhoto);
                        httpAsyncNameValue.free();
                        Toast.makeText(MyAccountActivity.this, "您的头像已更新!", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MyAccountActivity.this, err.getErrmsg(), Toast.LENGTH_LONG).show();
                        httpAsyncNameValue.free();
                        MyAccountActivity.this.dialogUtil.dismissDialog();// 关闭提示
                    }
                }
            } else if (msg.arg1 == 1003) {
                Toast.makeText(MyAccountActivity.this, "当前网络不畅!", Toast.LENGTH_LONG).show();
                httpAsyncNameValue.free();
                MyAccountActivity.this.dialogUtil.dismissDialog();// 关闭提示
            }
        };
    };

    public void initView() {
        imageLoader = ImageLoader.getInstance();
        this.personal_hadicon = (CircleImageView) this.findViewById(R.id.personal_hadicon);
        this.myaccount_bak_btn = (Button) this.findViewById(R.id.myaccount_bak_btn);
        this.layout_btn_personal_address_manager = (RelativeLayout) this.findViewById(R.id.layout_btn_personal_address_manager);
        this.layout_btn_personal_hadaface = (RelativeLayout) this.findViewById(R.id.layout_btn_personal_hadaface);
        this.layout_btn_personal_updatepwd = (RelativeLayout) this.findViewById(R.id.layout_btn_personal_updatepwd);
        this.layout_btn_personal_inprovedata = (RelativeLayout) this.findViewById(R.id.layout_btn_personal_inprovedata);
        this.personal_usernamedesc = (TextView) this.findViewById(R.id.personal_usernamedesc);
        this.personal_bind_mobilephonedesc = (TextView) this.findViewById(R.id.personal_bind_mobilephonedesc);
        dialogUtil = new DialogUtil(this);
    }

    public void initData() {
        this.userModel = appContext.getUserEntity();
    }

    public void initEvent() {
        this.myaccount_bak_btn.setOnClickListener(this);
        this.layout_btn_personal_address_manager.setOnClickListener(this);
        this.layout_btn_personal_inprovedata.setOnClickListener(this);
        this.layout_btn_personal_updatepwd.setOnClickListener(this);
        this.layout_btn_personal_hadaface.setOnClickListener(this);
        dialogUtil.setOnDialogDismissListener(this);
        dialogUtil.setIsCancelable(true);
        dialogUtil.setIsCanceledOnTouchOutside(true);
    }

    public void initLoad() {
        if (userModel != null) {
            // Dropping both caches makes displayImage fetch the avatar again, so a changed image
            // stored at the same URL is not shown from an old cached copy.
            imageLoader.clearMemoryCache();
            imageLoader.clearDiscCache();
            imageLoader.displayImage(userModel.getMember_avatar(), this.personal_hadicon);
            this.personal_usernamedesc.setText(userModel.getMember_name());
            this.personal_bind_mobilephonedesc.setText(userModel.getMember_mobile());
        }
    }

    /**
     * Only the two request codes start anything; other values do nothing. Any exception, such as
     * an IOException from createImageFile or no app to handle the Intent, is logged and no
     * activity starts.
     */
    private void doHandlerPhoto(int photoType) {
        try {
            if (photoType == REQUEST_CODE_GELLERY) {
                Intent local = new Intent();
                local.setType("image/*");
                local.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(local, REQUEST_CODE_GELLERY);
            } else if (photoType == REQUEST_CODE_CAMERA) {
                Intent it = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its full-size photo to the new file, whose path
                // createImageFile has already stored in mCurrentPhotoPath.
                it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
                startActivityForResult(it, REQUEST_CODE_CAMERA);
            }
        } catch (Exception e) {
            Log.i("HandlerPicError", "处理图片出现错误");
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.myaccount_bak_btn:
            finish();
            break;
        case R.id.layout_btn_personal_hadaface:
            // 实例化SelectPopupwindow
            menuWindow = new SelectPopupwindow(MyAccountActivity.this, itemsOnClick);
            // 显示窗口
            menuWindow.showAtLocation((View) this.findViewById(R.id.myaccount_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
            break;
        case R.id.layout_btn_personal_address_manager:
            mIntent = new Intent(MyAccountActivity.this, MyAddressManagerActivity.class);
            startActivity(mIntent);
            break;
        case R.id.layout_btn_personal_updatepwd:
            mIntent = new Intent(MyAccountActivity.this, UpdatePwdStep1Activity.class);
            startActivity(mIntent);
            break;
        case R.id.layout_btn_personal_inprovedata:
            mIntent = new Intent(MyAccountActivity.this, MyInproveDataActivity.class);
            startActivity(mIntent);
            break;
        default:
            break;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "juser_avchart_" + timeStamp + ".jpg";
        File image = new File(PictureUtils.getAlbumDir(), imageFileName);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // Reads the DATA column of the first row for the given content Uri; an empty result makes
        // getString throw after moveToFirst returns false.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Returns the imgPath of the last element of items: for items [{imgPath:"a"},{imgPath:"b"}]
     * the result is "b". An empty array, bad JSON, or a missing key gives null.
     */
    public String parseGetHeadPath(String sResponse) {
        try {
            JSONObject jsonH = new JSONObject(sResponse);
            JSONArray jsonArray = jsonH.getJSONArray("items");

            if (jsonArray.length() <= 0) {
                return null;
            } else {
                String sPath = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jbRoot = jsonArray.getJSONObject(i);
                    sPath = jbRoot.getString("imgPath");
                }
                return sPath;
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the photo is added to the gallery, shrunk, compressed as JPEG at quality 80
        // and Base64-encoded before upload. On cancel the empty target file is deleted.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                PictureUtils.galleryAddPic(this, mCurrentPhotoPath);
                bitmapPhoto = PictureUtils.getSmallBitmap(mCurrentPhotoPath);
                ByteArrayOutputStream bytearray = new ByteArrayOutputStream();
                bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 80, bytearray);
                byte[] bytes = bytearray.toByteArray();
                sCurrentHeadImg = Base64.encodeToString(bytes, Base64.DEFAULT);
                uploadimg();
            } else {
                PictureUtils.deleteTempFile(mCurrentPhotoPath);
            }
        } else if (requestCode == REQUEST_CODE_GELLERY) {
            if (resultCode == RESULT_OK) {
                // No temporary file was created for the gallery path, so a cancelled pick needs no
                // cleanup.
                Uri uri = data.getData();
                bitmapPhoto = PictureUtils.getSmallBitmap(PictureUtils.getRealFilePath(this, uri));
                ByteArrayOutputStream bytearray = new ByteArrayOutputStream();
                bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 80, bytearray);
                byte[] bytes = bytearray.toByteArray();
                sCurrentHeadImg = Base64.encodeToString(bytes, Base64.DEFAULT);
                uploadimg();
            }
        } else if (requestCode == 127) {
            // Re-reads the displayed values through initLoad; userModel itself is not fetched
            // again here, so only the avatar image can change.
            if (resultCode == RESULT_OK) {
                initLoad();
            }
        }
    }

    public void uploadimg() {
        // userModel must be non-null here because getMember_id is called on it.
        if (sCurrentHeadImg != null) {
            // 头像上传参数
            NameValuePair pair1 = new BasicNameValuePair("memberID", String.valueOf(userModel.getMember_id()));
            NameValuePair pair2 = new BasicNameValuePair("headImg", sCurrentHeadImg);
            List<NameValuePair> pairList = new ArrayList<NameValuePair>();
            pairList.add(pair1);
            pairList.add(pair2);
            // The loading dialog opens before the post, and every handled reply path in mHandler
            // dismisses it.
            dialogUtil.createLoadingDialog();
            String sPostUrl = "http://appdev.member-service.example/MobileService.ashx?cmd=head";
            httpAsyncNameValue.openPost(sPostUrl, pairList, 0, mHandler, 10043);
            httpAsyncNameValue.setTimeout(40000, 40000, 1);//提交超时设置
        }

    }

    /**
     * Closes the popup first, then starts the chosen source; any other view id only closes it.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
            case R.id.chooseCamra_btn:
                doHandlerPhoto(REQUEST_CODE_CAMERA);
                break;
            case R.id.chooseGellery_btn:
                doHandlerPhoto(REQUEST_CODE_GELLERY);
                break;
            }
        }

    };

    @Override
    public void DialogDismissListener() {
        httpAsyncNameValue.free();
    }

}
