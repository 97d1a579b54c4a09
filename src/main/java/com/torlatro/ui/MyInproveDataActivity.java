/*
 * Collects a member's real name, ID number, sex, area and two ID card photos and submits them for
 * review. On start it fetches the member's stored info by mobile number and prefills the name and
 * ID fields. The photo buttons open a camera/gallery popup whose results fill file1 or file2 and
 * the previews, and the address row returns area ids from a chooser screen. Submitting validates
 * the form, asks for confirmation, then sends a signed multipart request carrying both files. Both
 * requests report through mHandler, told apart by the what tag given when sending, and are freed
 * on response, timeout or dialog dismissal.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torlatro.common.DESencrypt;
import com.torlatro.common.HttpRequesCoreMimeValue;
import com.torlatro.common.HttpRequestAsyncNameValue;
import com.torlatro.common.PictureUtils;
import com.torlatro.common.SignCommon;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.view.SelectPopupwindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyInproveDataActivity extends Activity implements View.OnClickListener, DialogUtil.OnDialogDismissListener {

    /**
     * Request codes come in pairs per photo slot: 1024/2048 (camera/gallery) fill slot A, and the
     * B codes are each one higher, so onActivityResult can route a result to file1 or file2 by
     * code alone.
     */
    private final int REQUEST_CODE_CAMERA = 1024;
    private final int REQUEST_CODE_GELLERY = 2048;
    private final int REQUEST_CODE_CAMERA_B = 1025;
    private final int REQUEST_CODE_GELLERY_B = 2049;


    /**
     * The four fields below hold the current user, taken from the application in initData;
     * userModel's mobile and id are sent with both requests.
     */
    private AppContext appContext; //appContext对象
    private UserEntity userModel; //用户对象
    private SharedPreferences preferences;

    private ImageView img_btn_idcardA,img_btn_idcardB;
    private EditText inprovedata_truename,inprovedata_idnum;
    private RelativeLayout inprovedata_address_layout;
    private TextView inprovedata_address;
    private ImageButton inprovedata_btn_back;
    private Button inprovedata_btn;
    private SelectPopupwindow menuWindow; //弹出框
    /**
     * Holds the most recently loaded photo for whichever slot was last filled; it is only a
     * scratch value shared by all four photo branches.
     */
    private Bitmap  bitmapPhoto; //选择图片上传
    /**
     * These are the files actually uploaded by inprovedata; validtor refuses to submit until both
     * are set.
     */
    private File file1,file2;//选择的图片文件

    private DialogUtil dialogUtil;
    /**
     * Filled from the address chooser's result extras and left at 0 until an area is picked; only
     * nProvinceid is sent on submit.
     */
    private int nAreaid =0,nCityid=0,nProvinceid=0;
    private RadioButton inprovedata_sex_man,inprovedata_sex_woman;
    /**
     * Filled by validtor from the form, and sIdnum/sTrueName also by a successful member-info
     * load; inprovedata reads them when building the request.
     */
    private String sIdnum,sTrueName,sAddress,sAreainfo;//提交的用户信息

    private int nSex=0; //0代表男 1代表女



    /**
     * Set by createImageFile just before a camera intent and read back in onActivityResult; slots
     * A and B share it, so only one capture can be pending at a time.
     */
    private String mCurrentPhotoPath;//拍照图片路径

    private String sCurrentHeadImgA;//A图当前图片

    private String sCurrentHeadImgB;//B图当前图片

    private String sPostData;

    private String sUrl;//接口地址

    /**
     * Client for the member-info load; its responses arrive on mHandler with what 10050.
     */
    private HttpRequestAsyncNameValue httpAsync = new HttpRequestAsyncNameValue();

    /**
     * Client for the multipart submit; its responses arrive on mHandler with what 10046.
     */
    private HttpRequesCoreMimeValue httpAsyncCoreMime = new HttpRequesCoreMimeValue();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // initEvent attaches listeners to them; initData must run before initLoad, which reads
        // userModel.
        this.setContentView(R.layout.my_inprovedata_layout);
        appContext = (AppContext) getApplication();
        initView();
        initData();
        initEvent();
        initLoad();
    }


    /**
     * 初始化控件
     */
    public void initView(){
        img_btn_idcardA = (ImageView)findViewById(R.id.img_btn_idcardA);
        img_btn_idcardB = (ImageView)findViewById(R.id.img_btn_idcardB);
        inprovedata_btn = (Button)findViewById(R.id.inprovedata_btn);
        inprovedata_truename = (EditText)findViewById(R.id.inprovedata_truename);
        inprovedata_idnum = (EditText)findViewById(R.id.inprovedata_idnum);
        inprovedata_address = (TextView)findViewById(R.id.inprovedata_address);
        inprovedata_btn_back = (ImageButton)findViewById(R.id.inprovedata_btn_back);
        inprovedata_sex_man = (RadioButton) findViewById(R.id.inprovedata_sex_man);
        inprovedata_sex_woman = (RadioButton)findViewById(R.id.inprovedata_sex_woman);
        inprovedata_address_layout = (RelativeLayout)findViewById(R.id.inprovedata_address_layout);
        // The DialogUtil is created here so initEvent can configure it and inprovedata can show
        // its loading dialog.
        dialogUtil = new DialogUtil(this);
    }

    /**
     * 初始化数据
     */
    public void initData(){
        // userModel must be non-null here because initLoad immediately reads its mobile number.
        userModel = this.appContext.getUserEntity();

    }

    /**
     * 初始化事件
     */
    public void initEvent(){
        inprovedata_address_layout.setOnClickListener(this);
        img_btn_idcardA.setOnClickListener(this);
        img_btn_idcardB.setOnClickListener(this);
        inprovedata_btn_back.setOnClickListener(this);
        inprovedata_btn.setOnClickListener(this);
        // Letting the loading dialog be cancelled by back or an outside touch routes through
        // DialogDismissListener, which frees both HTTP clients.
        dialogUtil.setIsCancelable(true);
        dialogUtil.setIsCanceledOnTouchOutside(true);
        dialogUtil.setOnDialogDismissListener(this);

    }

    /**
     * 初始化数据请求
     */
    public void initLoad(){

        sUrl = "http://m.member-api.example/interface/set/getMemberInfo";

        // The posted list and the signing map below must contain the same pairs (plus appid in
        // both); the server-side signature only matches if they agree.
        NameValuePair params1 = new BasicNameValuePair("mobile", userModel.getMember_mobile());
        List<NameValuePair> listNameValue = new ArrayList<NameValuePair>();
        listNameValue.add(params1);

        Map<String, String> parammap = new HashMap<String, String>();
        parammap.put("mobile", userModel.getMember_mobile());
        parammap.put("appid", "YOUR_APP_ID");

        // The signature is built from the map by SignCommon, hashed with MD5 and upper-cased, then
        // sent as the "key" parameter alongside appid.
        String token = SignCommon.createSignString(parammap);
        token = DESencrypt.encodeMD5(token);
        token = token.toUpperCase();


        NameValuePair paramsApp = new BasicNameValuePair("appid", "YOUR_APP_ID");
        NameValuePair paramsKey = new BasicNameValuePair("key", token);
        listNameValue.add(paramsApp);
        listNameValue.add(paramsKey);

        // Tag 10050 is how mHandler recognises this response; the 0 argument is passed through to
        // the client unchanged.
        httpAsync.openPost(sUrl, listNameValue, 0, mHandler, 10050);
    }

    /**
     * Reads the form into the submit fields and checks them in a fixed order: area, name, ID
     * number, then both photos; the first failure shows its toast and returns false. For example,
     * an area set but an empty name yields the name toast and false without checking further.
     */
    public Boolean validtor(){
        Boolean flag;
        sIdnum = inprovedata_idnum.getText().toString();
        sTrueName = inprovedata_truename.getText().toString();
        sAddress = inprovedata_address.getText().toString();

        if(sAddress == null){
            showToast("区域不可以为空!");
            flag = false;
        }else if(sTrueName == null){
            showToast("真实姓名不可以为空!");
            flag = false;
        }else if(sIdnum == null){
            showToast("身份证号不可以为空!");
            flag = false;
        }else if(sAddress.equals("")){
            showToast("区域不可以为空!");
            flag = false;
        }else if(sTrueName.equals("")){
            showToast("真实姓名不可以为空!");
            flag = false;
        }else if(sIdnum.equals("")){
            showToast("身份证号不可以为空!");
            flag = false;
        }else if(file1 == null || file2 == null){
            showToast("请上传身份证相片!");
            flag = false;
        }else{
            // Sex is resolved only on success: the man radio gives 0, anything else (including
            // neither checked) gives 1.
            if(inprovedata_sex_man.isChecked()){
                nSex = 0;
            }else{
                nSex = 1;
            }
            flag = true;
        }
        return flag;
    }

    /**
     * 弹出信息
     */
    private void showToast(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * 提交认证
     */
    private void inprovedata(){
        // Submission is two-step: this confirm dialog appears first, and the request is only built
        // and sent from the confirm click, using the fields validtor just filled.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("操作提示!")
                .setContentText("资料提交需审核,确认提交?")
                .setConfirmText("确认")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        // The loading dialog stays up until mHandler receives the 10046 response
                        // or a timeout, or the user cancels it.
                        dialogUtil.createLoadingDialog();


                        sUrl = "https://m.member-api.example/interface/set/addMember";

                        NameValuePair params1 = new BasicNameValuePair("name", sTrueName);
                        NameValuePair params2 = new BasicNameValuePair("cardNo","");
                        // The area parameter carries the province id from the address chooser;
                        // city and area ids are kept in fields but not sent.
                        NameValuePair params3 = new BasicNameValuePair("jszxAreaId", String.valueOf(nProvinceid));
                        NameValuePair params4 = new BasicNameValuePair("mobile", userModel.getMember_mobile());
                        NameValuePair params5 = new BasicNameValuePair("sex", String.valueOf(nSex));
                        NameValuePair params6 = new BasicNameValuePair("idCardNo", sIdnum);
                        NameValuePair params7 = new BasicNameValuePair("id",userModel.getMember_jszxId());
                        NameValuePair params8 = new BasicNameValuePair("issuing_point","");


                        List<NameValuePair> listNameValue = new ArrayList<NameValuePair>();
                        listNameValue.add(params1);
                        listNameValue.add(params2);
                        listNameValue.add(params3);
                        listNameValue.add(params4);
                        listNameValue.add(params5);
                        listNameValue.add(params6);
                        listNameValue.add(params7);
                        listNameValue.add(params8);


                        // Mirrors the eight posted pairs plus appid for signing; any parameter
                        // added to the list must be added here too or the key will not match.
                        Map<String, String> parammap = new HashMap<String, String>();


                        parammap.put("name", sTrueName);
                        parammap.put("cardNo","");
                        parammap.put("jszxAreaId", String.valueOf(nProvinceid));
                        parammap.put("mobile", userModel.getMember_mobile());
                        parammap.put("sex", String.valueOf(nSex));
                        parammap.put("idCardNo", sIdnum);
                        parammap.put("id",userModel.getMember_jszxId());
                        parammap.put("issuing_point","");
                        parammap.put("appid", "YOUR_APP_ID");

                        String token = SignCommon.createSignString(parammap);
                        token = DESencrypt.encodeMD5(token);
                        token = token.toUpperCase();


                        NameValuePair paramsApp = new BasicNameValuePair("appid", "YOUR_APP_ID");
                        NameValuePair paramsKey = new BasicNameValuePair("key", token);
                        listNameValue.add(paramsApp);
                        listNameValue.add(paramsKey);

                        // Sends the pairs as a multipart post with both ID card files; tag 10046
                        // routes the reply in mHandler.
                        httpAsyncCoreMime.openPost(sUrl, listNameValue, 0, mHandler, 10046, file1, file2);
                    }
                })
                .show();
    }
    /**
     * Runs on the main thread and handles both requests: arg1 1001 carries a response to parse,
     * arg1 1003 means a timeout, and what selects which client's response text to read.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1001) {
                if (msg.what == 10050) {

                    // An errcode of 1 is treated as success; a null parse result dismisses the
                    // dialog and frees the client without any message.
                    ErrorEntity errModel = ErrCodeParse.parseWeixin2Error(httpAsync.getResponseText()); //接口请求错误状态信息

                    if(errModel == null){
                        dialogUtil.dismissDialog();
                        httpAsync.free();
                    }else{
                        if(errModel.getErrcode() == 1){
                            // The response text is read before free() is called, since freeing the
                            // client comes after its data has been consumed.
                            operateUserResponse(httpAsync.getResponseText());
                            dialogUtil.dismissDialog();
                            httpAsync.free();
                        }else{
                            dialogUtil.dismissDialog();
                            httpAsync.free();
                            showToast(errModel.getErrmsg());
                        }
                    }
                } else if (msg.what == 10046) {
                    // For the submit, a null parse result shows a failure toast, errcode 1 shows
                    // success and closes the screen, and any other code shows the server's errmsg.
                    ErrorEntity errModel = ErrCodeParse.parseWeixin2Error(httpAsyncCoreMime.getResponseText()); //接口请求错误状态信息
                    if(errModel == null){
                        dialogUtil.dismissDialog();
                        showToast("提交失败...!");
                        httpAsyncCoreMime.free();
                    }else{
                        if(errModel.getErrcode() == 1){
                            dialogUtil.dismissDialog();
                            showToast("提交成功!");
                            httpAsyncCoreMime.free();
                            // The client is freed before finish so the closed screen leaves no
                            // request pending.
                            finish();
                        }else{
                            dialogUtil.dismissDialog();
                            showToast(errModel.getErrmsg());
                            httpAsyncCoreMime.free();
                        }
                    }
                }
            } else if (msg.arg1 == 1003) {
                // A timeout frees both clients because the message does not say which request
                // timed out.
                dialogUtil.dismissDialog();
                showToast("请求超时!");
                httpAsyncCoreMime.free();
                httpAsync.free();
            }
        }
    };

    /**
     * 处理用户信息请求结果
     */
    public void operateUserResponse(String sResponse) {
        // Parses the member-info JSON and, when its error code is 1, copies data.member_name and
        // data.member_idcard into both the fields and the form; any exception during parsing is
        // caught and leaves the form unchanged.
        try {
            if (sResponse != null) {
                if (sResponse.startsWith("\ufeff")) {
                    sResponse = sResponse.substring(1);
                }

            }
            JSONObject jsonObject = new JSONObject(sResponse);
    		/* 异步请求回去状态信息 */
            if (sResponse != null) {
                // The error code is parsed from the client's raw response text, not from the
                // BOM-stripped copy.
                ErrorEntity err = ErrCodeParse.parseWeixinError(httpAsync.getResponseText());
                if(err.getErrcode() == 1){//成功
                    JSONObject jUserInfo = jsonObject.getJSONObject("data");

                    sTrueName = jUserInfo.getString("member_name");
                    sIdnum = jUserInfo.getString("member_idcard");
                    inprovedata_truename.setText(sTrueName);
                    inprovedata_idnum.setText(sIdnum);

                }else{
                    showToast(err.getErrmsg());
                }
            }
        } catch (Exception exception) {

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.inprovedata_btn_back:
                this.finish();
                break;
            case R.id.inprovedata_address_layout:
                Intent addressIntent = new Intent(this,AddressChooseActivity.class);
                // 0x79 is the request code for the address chooser; its extras are read in
                // onActivityResult.
                startActivityForResult(addressIntent, 0x79);
                break;
            case R.id.img_btn_idcardA:
                // menuWindow keeps the latest popup so the item listeners can dismiss it; slot A
                // and slot B differ only in which listener they pass.
                menuWindow = new SelectPopupwindow(MyInproveDataActivity.this, itemsAOnClick);
                //显示窗口
                menuWindow.showAtLocation((View) MyInproveDataActivity.this.findViewById(R.id.layout_inprovedara), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                break;
            case R.id.img_btn_idcardB:
                menuWindow = new SelectPopupwindow(MyInproveDataActivity.this, itemsBOnClick);
                //显示窗口
                menuWindow.showAtLocation((View) MyInproveDataActivity.this.findViewById(R.id.layout_inprovedara), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置

                break;
            case R.id.inprovedata_btn:

                // Nothing is sent unless validtor passes, and validtor is also what fills the
                // values inprovedata sends.
                if(validtor()){
                    inprovedata();
                }
                break;
            default:
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Each photo branch follows the same steps: find the image file, load a bitmap through
        // PictureUtils.getSmallBitmap, point file1 or file2 at the image file, JPEG-encode the
        // bitmap at quality 80 into a Base64 string, and show the bitmap as the preview.
        if (requestCode == REQUEST_CODE_GELLERY) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // Gallery results arrive as a content Uri, so PictureUtils.getRealFilePath is used
                // to turn it into a file path before loading.
                bitmapPhoto = PictureUtils.getSmallBitmap(PictureUtils.getRealFilePath(MyInproveDataActivity.this,uri));

                // The upload uses the image file itself, not the compressed bitmap bytes produced
                // below.
                file1 = new File(PictureUtils.getRealFilePath(MyInproveDataActivity.this,uri));


                ByteArrayOutputStream bytearray1 = new ByteArrayOutputStream();
                bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 80, bytearray1);// 图片越大 80越小

                byte[] imgBytes1 = bytearray1.toByteArray();
                // Flag 0 is Base64.DEFAULT, which inserts line breaks into the encoded text.
                sCurrentHeadImgA = Base64.encodeToString(imgBytes1, 0); //图片字符转码


                img_btn_idcardA.setImageBitmap(bitmapPhoto);
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                // The camera wrote to the file created in createImageFile, so mCurrentPhotoPath
                // must still hold that path when the result arrives.
                PictureUtils.galleryAddPic(MyInproveDataActivity.this,
                        mCurrentPhotoPath);


                bitmapPhoto = PictureUtils.getSmallBitmap(mCurrentPhotoPath);

                file1 = new File(mCurrentPhotoPath);

                ByteArrayOutputStream bytearray = new ByteArrayOutputStream();
                bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 80, bytearray);// 图片越大 80越小

                byte[] imgBytes = bytearray.toByteArray();
                sCurrentHeadImgA = Base64.encodeToString(imgBytes, 0); //图片字符转码


                img_btn_idcardA.setImageBitmap(bitmapPhoto);

            } else {
                // On a cancelled or failed capture the empty file made by createImageFile is
                // removed.
                PictureUtils.deleteTempFile(mCurrentPhotoPath);
            }
        }else  if (requestCode == REQUEST_CODE_GELLERY_B) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                bitmapPhoto = PictureUtils.getSmallBitmap(PictureUtils.getRealFilePath(MyInproveDataActivity.this,uri));



                file2 = new File(PictureUtils.getRealFilePath(MyInproveDataActivity.this,uri));

                ByteArrayOutputStream bytearray1 = new ByteArrayOutputStream();
                bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 80, bytearray1);// 图片越大 80越小

                byte[] imgBytes1 = bytearray1.toByteArray();
                sCurrentHeadImgB = Base64.encodeToString(imgBytes1, 0); //图片字符转码


                img_btn_idcardB.setImageBitmap(bitmapPhoto);
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_B) {
            if (resultCode == RESULT_OK) {
                PictureUtils.galleryAddPic(MyInproveDataActivity.this,
                        mCurrentPhotoPath);
                bitmapPhoto = PictureUtils.getSmallBitmap(mCurrentPhotoPath);

                file2 = new File(mCurrentPhotoPath);

                ByteArrayOutputStream bytearray = new ByteArrayOutputStream();
                bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 80, bytearray);// 图片越大 80越小

                byte[] imgBytes = bytearray.toByteArray();
                sCurrentHeadImgB = Base64.encodeToString(imgBytes, 0); //图片字符转码

                img_btn_idcardB.setImageBitmap(bitmapPhoto);

            } else {
                PictureUtils.deleteTempFile(mCurrentPhotoPath);
            }
        }  else if(resultCode == 0x79){
            Bundle bundle = data.getExtras();
            inprovedata_address.setText(bundle.getString("areainfo"));
            nAreaid = bundle.getInt("areaid");
            nCityid = bundle.getInt("cityid");
            nProvinceid = bundle.getInt("provinceid");
            sAreainfo = bundle.getString("areainfo");
        }
    }

    /**
     * 获取文件的路径
     *
     * @param uri
     * @return
     */
    public String getPath(Uri uri) {
        // Queries the MediaStore DATA column for the Uri and returns the first row's value, which
        // is the image's file path.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

	/*
     * 方法调用二：创建文件方法，并将所需的参数定义好
	 */
    @SuppressLint("SimpleDateFormat")
    private File createImageFile() throws IOException {
        // Create an image file name
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // The name embeds the current time to the second, giving the form
        // juser_avchart_<yyyyMMdd_HHmmss>.jpg; two captures within the same second would reuse the
        // same file name.
        String timeStamp = format.format(new Date());
        String imageFileName = "juser_avchart_" + timeStamp + ".jpg";
        File image = new File(PictureUtils.getAlbumDir(),
                imageFileName);
        // Storing the path here is what lets onActivityResult find the photo, since the camera app
        // does not return it.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }


    /**
     * 为弹出窗口实现监听类
     *
     */
    private View.OnClickListener itemsAOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The popup is dismissed before launching the picker; camera and gallery buttons map
            // to slot A's two request codes.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.chooseCamra_btn:
                    doHandlerPhoto(REQUEST_CODE_CAMERA);
                    break;
                case R.id.chooseGellery_btn:
                    doHandlerPhoto(REQUEST_CODE_GELLERY);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * 为弹出窗口实现监听类B
     *
     */
    private View.OnClickListener itemsBOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Same as the slot A listener, but uses the B request codes so the result fills file2
            // and the B preview.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.chooseCamra_btn:
                    doHandlerPhoto(REQUEST_CODE_CAMERA_B);
                    break;
                case R.id.chooseGellery_btn:
                    doHandlerPhoto(REQUEST_CODE_GELLERY_B);
                    break;

                default:
                    break;
            }
        }

    };
    /*
	 * 根据类型打开相册或相机
	 */
    private void doHandlerPhoto(int type) {
        // Gallery choices use ACTION_GET_CONTENT filtered to images; camera choices use
        // ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT pointing at a new file, and each intent is
        // started with the same code it was asked for.
        try {

            if (type == REQUEST_CODE_GELLERY) {
                Intent local = new Intent();
                local.setType("image/*");
                local.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(local, REQUEST_CODE_GELLERY);
            } else if (type == REQUEST_CODE_CAMERA) {
                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
                startActivityForResult(it, REQUEST_CODE_CAMERA);
            } else if (type == REQUEST_CODE_GELLERY_B) { //b
                Intent local = new Intent();
                local.setType("image/*");
                local.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(local, REQUEST_CODE_GELLERY_B);
            }else if (type == REQUEST_CODE_CAMERA_B) { //b
                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
                startActivityForResult(it, REQUEST_CODE_CAMERA_B);
            }
        } catch (Exception e) {
            // Any exception, such as createImageFile failing, is logged and no intent is started,
            // so the slot stays unchanged.
            Log.i("HandlerPicError", "处理图片出现错误");
        }

    }

    /**
     * Called when the loading dialog is dismissed or cancelled; freeing both clients here covers
     * whichever request was in flight.
     */
    @Override
    public void DialogDismissListener() {
        httpAsync.free();
        httpAsyncCoreMime.free();
    }
}
