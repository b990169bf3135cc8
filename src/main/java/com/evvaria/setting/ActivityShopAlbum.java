/*
 * Manages a shop's photo album as a grid: it loads the shop's images, lets the user add a photo
 * through a popup picker and upload it, and deletes an image after confirmation. shopID from
 * LoginManager keys every request. The picker's result arrives in onActivityResult, which scales
 * the photo, saves a temporary copy and hands it to UploadUtil. UploadUtil then calls
 * onUploadDone, which clears the temp files and, through the handler, reloads the album. imageList
 * is replaced on each load and shared by the grid adapter, the add-photo picker and the delete
 * path.
 */
package com.evvaria.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evvaria.R;
import com.evvaria.StatActivity;
import com.evvaria.adapter.ShopImageGridAdapter;
import com.evvaria.bean.Image;
import com.evvaria.bean.list.ImageList;
import com.evvaria.login.LoginManager;
import com.evvaria.upload.PhotoManager;
import com.evvaria.upload.PopupWindows;
import com.evvaria.utils.Bimp;
import com.evvaria.utils.FileUtil;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.utils.UploadUtil;
import com.evvaria.view.NoScrollGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述:店铺的相册管理类
 */
public class ActivityShopAlbum extends StatActivity implements View.OnClickListener ,UploadUtil.OnUploadProcessListener {


	private ShopImageGridAdapter adapter;  
	private NoScrollGridView albumNoScrollgridview;  
    // 相册图片列表
	private ArrayList<Image> imageList;
	
    private ImageView backBtn;
    
    // 上传完成回调
    private static final int  UPLOAD_RESULT = 1;

    private int shopID = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_album);
		
		shopID = LoginManager.getInstance().getShopID();
		backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);
		
		albumNoScrollgridview= (NoScrollGridView) findViewById(R.id.album_noScrollgridview);
		albumNoScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		albumNoScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) { 
                // A position equal to imageList.size() is the cell after the last image, used to
                // add a photo; any lower position is an existing image to delete.
                if (position == imageList.size()){
                    PhotoManager.getInstance().setModel(5 , 0 , imageList);
					new PopupWindows(ActivityShopAlbum.this, albumNoScrollgridview);
                }else { 
                    handleDelImage(position);
                }

			}
		});

		initData();

        // Registers this activity to receive the upload callbacks that end in onUploadDone.
        UploadUtil.getInstance().setOnUploadProcessListener(this);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // a cancelled camera or album stored no picture to read or upload
        if (resultCode != RESULT_OK)
            return;
        PhotoManager photoMgr = PhotoManager.getInstance();
        String[] projection = {MediaStore.Images.Media.DATA};
        String filePath = "";

        // The picker stored the chosen photo's Uri in PhotoManager; the DATA column gives its file
        // path on storage.
        Cursor cursor = managedQuery(photoMgr.getPhotoUri(), projection, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
            cursor.moveToFirst();
            filePath = cursor.getString(columnIndex);
            // Below Ice Cream Sandwich the cursor is closed here; on later versions the managed
            // cursor is left to the activity.
            if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cursor.close();
            }

            String uploadFile = filePath;
            String fileKey = "pic";
            Map<String, String> params = new HashMap<String, String>();
            params.put("shopID", ""+shopID);

            Bitmap bm = null;
            try {
                // If scaling throws, nothing is saved or uploaded.
                bm = Bimp.revitionImageSize(filePath);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Example: /sdcard/DCIM/shop.jpg gives fileName shop and ext jpg, so the saved copy is
            // SD_UPLOAD_TEMP_PATH followed by shop.jpg.
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
            String ext = filePath.substring(filePath.lastIndexOf(".")+1);


            FileUtil.saveBitmap(bm,fileName,ext);
            // The scaled copy, not the original file, is uploaded as the pic field, with shopID as
            // a form parameter.
            uploadFile = FileUtil.SD_UPLOAD_TEMP_PATH + fileName + "." + ext;

            String url = "http://203.0.113.1/upload?reqType=25";

            UploadUtil.getInstance().uploadFile(uploadFile, fileKey, url, params);
        }
    }
	
	@Override
	protected void onResume() {
		// Reloads the album each time the activity comes back to the front, such as after the
		// picker closes.
		initData();
		super.onResume();
	}
	
	private void initData() {
		 
        String loadUrl = "http://203.0.113.1/main?reqType=24&shopID=" + shopID;
        getImageData(loadUrl, true);
	}

    private void getImageData(String loadUrl , final boolean isRefresh) {
        // Failures are ignored, leaving the grid as it was.
        HttpUtil.loadData(HttpRequest.HttpMethod.GET, loadUrl, null,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        processImageData(result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

	public void processImageData(String result) {
		ImageList imageListBean;

		try {		
			Gson gson = new Gson();
			imageListBean = gson.fromJson(result, ImageList.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Gson returns null for an empty body, so a missing response or list leaves the current
		// grid unchanged.
		if (imageListBean == null || imageListBean.imageList == null)
			return;

		imageList = imageListBean.imageList;

		// The adapter is created once; later loads pass the new list to update.
		if (adapter == null) {
			adapter = new ShopImageGridAdapter(this, imageList);
			albumNoScrollgridview.setAdapter(adapter);
		}else{
			adapter.update(imageList);
		}
	}

    private void handleDelImage(final int pos) {
        showConfirm(pos);
    }

    private void showConfirm(final int pos) {
        new AlertDialog.Builder(this)
                .setTitle(StringUtils.getString(R.string.delete_tips))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(StringUtils.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(StringUtils.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The image is dropped from the grid at once; if the delete
                                // request fails, requestGet reloads the album so the image
                                // reappears.
                                postDelImage(imageList.get(pos).id);

                                // pos is the index captured when the dialog opened, used both for
                                // the image id and for the removal.
                                imageList.remove(pos);
                                adapter.update(imageList);
                            }
                        }).show();
    }

    /**<br>
    * 功能简述:  删除相册内容<br>
    * @param imageID<br>
    */
    private void postDelImage(int imageID) {
        String url = "http://203.0.113.1/main?reqType=26&imageID=" + imageID;
        requestGet(url);
    }

    /**<br>
    * 功能简述: 提交删除的请求，失败时重新加载相册<br>
    * @param url<br>
    */
    private void requestGet(String url) {
        HttpUtil.loadData(HttpRequest.HttpMethod.GET, url, null,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        initData();
                    }
                });
    }
    @Override
    public void onClick(View view) {
		int id = view.getId();
        switch (id) {
            case R.id.back_btn_image:
                finish();
                break;

            default:
                break;
        }
    }


    /**<br>
    * 功能简述: 上传完成，删除临时文件并刷新相册内容<br>
    * @param responseCode<br>
    * @param message<br>
    */
    @Override
    public void onUploadDone(int responseCode, String message) {

        // Temporary scaled copies are removed before the reload is requested.
        FileUtil.deleteTempDir();
        Message msg = new Message();
        // The reload goes through the handler, so initData runs on the main thread the handler was
        // created on, whatever thread delivers onUploadDone.
        msg.what = UPLOAD_RESULT;
        handler.sendMessage(msg);
    }


    /**<br>
    * 功能简述:以下内容不处理 <br>
    * @param uploadSize<br>
    */
    @Override
    public void onUploadProcess(int uploadSize) {
    }

    @Override
    public void initUpload(int fileSize) {

    }


    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
    	
    	@Override
    	public void handleMessage(Message msg) {
          switch (msg.what) {
          // Upload finished: fetch the album again so the new image appears.
          case UPLOAD_RESULT:
                initData();
          	  break;
          }
          super.handleMessage(msg);
    	}
    };
    
    
}
