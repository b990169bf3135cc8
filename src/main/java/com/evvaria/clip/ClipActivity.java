/*
 * Crops an image from ClipImageLayout and, by PhotoManager's current mode, stores the bitmap
 * there, saves it as a JPEG in the upload temp folder and uploads it through the shared
 * UploadUtil. The activity is UploadUtil's listener, so onUploadDone clears the temp folder and,
 * after a successful head upload, posts the new head URL and saves it in the local user info. Head
 * mode is checked first, so it wins if both modes report true.
 */
package com.evvaria.clip;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.evvaria.R;
import com.evvaria.ServerConfig;
import com.evvaria.StatActivity;
import com.evvaria.login.LoginManager;
import com.evvaria.upload.PhotoManager;
import com.evvaria.utils.FileUtil;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.UploadUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 头像/店铺主图裁剪并上传页面
 */
public class ClipActivity extends StatActivity implements UploadUtil.OnUploadProcessListener {
    private ClipImageLayout mClipImageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip);

        // Registered before the OK button can start an upload, so the result reaches onUploadDone.
        UploadUtil.getInstance().setOnUploadProcessListener(this);
        
        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        Button btnOK = (Button) findViewById(R.id.photo_bt_OK);
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoManager phoMgr = PhotoManager.getInstance();
                String name;
                Bitmap bitmap = mClipImageLayout.clip();
                if(phoMgr.isHeadModel()) {
                    phoMgr.setHeadBitmap(bitmap);
                    // The file name ties the image to the user: user 42 gives head42, uploaded as
                    // head42.JPEG from the temp path.
                    name = "head" + LoginManager.getInstance().getUser().getId(); 
                    FileUtil.saveBitmap(bitmap, name, "JPEG");
                    uploadHeadImages(FileUtil.SD_UPLOAD_TEMP_PATH + name + ".JPEG");
                } else if(phoMgr.isShopMainModel()) {
                    phoMgr.setShopMainBitmap(bitmap);
                    // Shop images are named by shop ID: shop 7 gives shop_main_7.JPEG.
                    name = "shop_main_" + LoginManager.getInstance().getShopID(); 
                    FileUtil.saveBitmap(bitmap, name, "JPEG");
                    uploadShopMainImages(FileUtil.SD_UPLOAD_TEMP_PATH + name + ".JPEG");
                }
                
                // Runs whether or not either mode matched.
                finish();
            }
        });
    }
    
    /**
     * 上传头像
     */
    public void uploadHeadImages(String filePath){  
        //上传的表单参数处理  
        String fileKey = "pic";  
        Map<String, String> params = new HashMap<String, String>();  
        // The user ID is sent as a form field alongside the file under key pic.
        params.put("userID", LoginManager.getInstance().getUser().getId() + "");
        //上传的接口  
        String requestURL = "http://203.0.113.1/upload?reqType=5";  
        UploadUtil.getInstance().uploadFile(filePath, fileKey, requestURL, params);  
    }
    
    /**
     * 上传店头像
     */
    public void uploadShopMainImages(String filePath){  
        //上传的表单参数处理  
        String fileKey = "pic";  
        Map<String, String> params = new HashMap<String, String>();  
        params.put("shopID", LoginManager.getInstance().getShopID() + "");  
        //上传的接口  
        String requestURL = "http://203.0.113.1/upload?reqType=22";  
        UploadUtil.getInstance().uploadFile(filePath, fileKey, requestURL, params);  
    }

    @Override
    public void onUploadDone(int responseCode, String message) {
        // Cleanup runs on every outcome, before the status is checked.
        FileUtil.deleteTempDir();
        
        // Only head uploads answered with 200 update the profile; shop image results only clear
        // the temp folder.
        if(PhotoManager.getInstance().isHeadModel() && responseCode == 200) { //上传成功才更新头像
            String userID = LoginManager.getInstance().getUser().getId() + "";
            // Reuses the head<ID>.JPEG name built in onClick, so both must change together.
            String urlValue = "http://203.0.113.1/res?f=head/head" + userID + ".JPEG";
            String[] key = new String[]{"userID", "type", "value"};
            String[] value = new String[]{userID, "head_url", urlValue};
            // Keys and values pair by position: userID, the field name head_url, and the new URL.
            HttpUtil.doPost(key, value, "http://203.0.113.1/main", ServerConfig.REQUEST_UPDATE_USER);
            // Saving the updated user lets loadUserInfo restore the new head URL on the next
            // start.
            LoginManager.getInstance().getUser().setHeadUrl(urlValue);
            LoginManager.getInstance().saveUserInfo(this);
        }
    }

    @Override
    public void onUploadProcess(int uploadSize) {
    }

    @Override
    public void initUpload(int fileSize) {
    }
}
