/*
 * Shows one shop's details and lets the user call it, navigate to it, or scan a code to borrow.
 * The shop arrives as a serialized extra in one of two shapes: a full info record, or a list-entry
 * record with numeric coordinates that is used only when the info record is absent. initData picks
 * the source and closes the screen when neither is present. initView then fills the text views
 * from whichever record is set and loads the picture. It also starts asynchronous requests for the
 * detailed info (list-entry case only) and for the stock counts. Navigation opens an installed map
 * app through a URI when one is found, and GuideActivity otherwise.
 */
package com.zh.sdx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.wxh.zxinglibrary.android.CaptureActivity;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.apiUtil.BorrowUtil;
import com.zh.sdx.apiUtil.LoginUtil;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.GetSellerInfoRequest;
import com.zh.sdx.net.bean.requst.GetSellerStockRequest;
import com.zh.sdx.net.bean.response.GetSellerInfoResponse;
import com.zh.sdx.net.bean.response.GetSellerResponse;
import com.zh.sdx.net.bean.response.GetSellerStockResponose;
import com.zh.sdx.util.Helper;
import com.zh.sdx.util.NumberUtil;

import java.net.URLEncoder;

/**
 * 商店详情
 */
public class ShopDetailActivity extends AppCompatActivity {

    public static final String TAG_SHOP_INFO = "TAG_SHOP_INFO";
    /**
     * After initData succeeds exactly one of these two is non-null; every display and action
     * method checks getSellerInfoResponse first and falls back to getSellerResponse.
     */
    private GetSellerInfoResponse getSellerInfoResponse;
    private GetSellerResponse getSellerResponse;

    private ImageView img_shop_picture;
    private TextView text_shop_name;
    private TextView text_shop_addr;
    private TextView text_shop_distance;
    private TextView text_shop_time;
    private TextView text_shop_phone;
    private TextView text_shop_cost;
    private TextView text_shop_borrow;
    private TextView text_shop_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        initData();
        // Without either seller extra initData has already closed the screen.
        if (isFinishing()) {
            return;
        }
        initView();

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.ll_guide:
                boolean isSuc = openGuide();
                if (!isSuc) {
                    Toast.makeText(ShopDetailActivity.this, getResources().getString(R.string.toast_open_map_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            // Calls the info record's phone number when that record is present, otherwise the list
            // record's.
            case R.id.ll_phone:
                if (getSellerInfoResponse != null) {
                    Helper.callPhone(ShopDetailActivity.this, getSellerInfoResponse.phone);
                } else {
                    if (getSellerResponse != null) {
                        Helper.callPhone(ShopDetailActivity.this, getSellerResponse.phone);
                    }
                }
                break;
            // Scanning requires a login; without one the login screen opens and no scan is
            // started.
            case R.id.sacn_code:
                if (LoginUtil.isLogined()) {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, MainActivity.REQUEST_CODE_SCAN);
                } else {
                    Intent intent = new Intent(this, PhoneLoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan that returns data is handled; a cancelled scan or any other
        // result is ignored.
        if (requestCode == MainActivity.REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            // 处理扫描结果
            try {
                String result = data.getStringExtra("codedContent");
                Log.d("TAG_LOG", "RESULT=========" + result);
                // The last path segment is taken as the id, e.g. "a/b/42" gives "42". Since split
                // drops trailing empty pieces, "a/b/" gives "b". An empty result gives "" and
                // shows the toast below. A null result, or "///" (which splits to an empty array),
                // throws and is caught with the same toast.
                String[] urls = result.split("/");
                String id = urls[urls.length - 1];
                Log.d("TAG_LOG", "id==" + id);
                if (!TextUtils.isEmpty(id)) {
                    BorrowUtil.getPriceInfo(this,id);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.toast_qr_code_data_parse_fail), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.toast_qr_code_data_parse_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initData() {
        // The info extra wins: when it is present the list-entry extra is never read, so
        // getSellerResponse stays null.
        getSellerInfoResponse = (GetSellerInfoResponse) getIntent().getSerializableExtra(TAG_SHOP_INFO);
        if (getSellerInfoResponse != null) {
            return;
        }
        getSellerResponse = (GetSellerResponse) getIntent().getSerializableExtra(ShopListActivity.TAG_SHOP_DETAIL);
        if (getSellerResponse == null) {
            Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView areaName = (TextView) findViewById(R.id.fre_area);
        if (getSellerInfoResponse != null) {
            areaName.setText(getSellerInfoResponse.name);
        } else {
            if (getSellerResponse != null) {
                areaName.setText(getSellerResponse.name);
            }
        }

        img_shop_picture = (ImageView) findViewById(R.id.img_shop_picture);

        text_shop_name = (TextView) findViewById(R.id.text_shop_name);
        if (getSellerInfoResponse != null) {
            text_shop_name.setText(getSellerInfoResponse.name);
        } else {
            if (getSellerResponse != null) {
                text_shop_name.setText(getSellerResponse.name);
            }
        }


        text_shop_addr = (TextView) findViewById(R.id.text_shop_addr);
        if (getSellerInfoResponse != null) {
            text_shop_addr.setText(getSellerInfoResponse.addr);
        } else {
            if (getSellerResponse != null) {
                text_shop_addr.setText(getSellerResponse.addr);
            }
        }


        text_shop_distance = (TextView) findViewById(R.id.text_shop_distance);
        // Distance runs from the user's coordinates on MainActivity's seller request to the shop.
        // The info record stores its coordinates as strings, so Double.valueOf can throw
        // NumberFormatException (for example on an empty string). That exception, and a missing
        // string resource, are caught and leave the distance text as laid out.
        try {
            if (getSellerInfoResponse != null) {
                text_shop_distance.setText(getResources().getString(R.string.lable_name_shop_distance) + NumberUtil.checkDistance(this, MainActivity.mainActivity.getSellerRequest.longitude, MainActivity.mainActivity.getSellerRequest.latitude, Double.valueOf(getSellerInfoResponse.longitude), Double.valueOf(getSellerInfoResponse.latitude)));
            } else {
                if (getSellerResponse != null) {
                    text_shop_distance.setText(getResources().getString(R.string.lable_name_shop_distance) + NumberUtil.checkDistance(this, MainActivity.mainActivity.getSellerRequest.longitude, MainActivity.mainActivity.getSellerRequest.latitude, getSellerResponse.longitude, getSellerResponse.latitude));
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        text_shop_time = (TextView) findViewById(R.id.text_shop_time);
        if (getSellerInfoResponse != null) {
            // The info record's opening and closing values go through String.valueOf before
            // formatting, while the list record's are passed directly; both produce "label
            // start-end".
            String time = getResources().getString(R.string.lable_name_shop_time) + NumberUtil.formatTime(String.valueOf(getSellerInfoResponse.shopstart)) + "-" + NumberUtil.formatTime(String.valueOf(getSellerInfoResponse.shopend));
            text_shop_time.setText(time);
        } else {
            if (getSellerResponse != null) {
                String time = getResources().getString(R.string.lable_name_shop_time) + NumberUtil.formatTime(getSellerResponse.shopstart) + "-" + NumberUtil.formatTime(getSellerResponse.shopend);
                text_shop_time.setText(time);
            }
        }

        text_shop_phone = (TextView) findViewById(R.id.text_shop_phone);
        if (getSellerInfoResponse != null) {
            text_shop_phone.setText(getResources().getString(R.string.lable_name_shop_phone) + getSellerInfoResponse.phone);
        } else {
            if (getSellerResponse != null) {
                text_shop_phone.setText(getResources().getString(R.string.lable_name_shop_phone) + getSellerResponse.phone);
            }
        }

        text_shop_cost = (TextView) findViewById(R.id.text_shop_cost);
        text_shop_borrow = (TextView) findViewById(R.id.text_shop_borrow);
        text_shop_back = (TextView) findViewById(R.id.text_shop_back);

        // Only the info record can supply a picture at once; for a list-entry shop the picture
        // comes later through getDetail's callback.
        if (getSellerInfoResponse != null) {
            updateInfoView(getSellerInfoResponse);
        }


        // getDetail reads getSellerResponse.id without a null check. This is sound because the
        // branch runs only when the info extra was absent, and initData then guarantees the list
        // record is set.
        if (getSellerInfoResponse == null) {
            getDetail();
        }
        if (getSellerInfoResponse != null) {
            getSellerStock(getSellerInfoResponse.id);
        } else {
            if (getSellerResponse != null) {
                getSellerStock(getSellerResponse.id);
            }
        }

    }

    /**
     * 获取商店详情
     */
    private void getDetail() {
        Log.d("TAG_LOG", "API_GET_SELLER_INFO start");
        int sellerId = getSellerResponse.id;
        GetSellerInfoRequest getSellerInfoRequest = new GetSellerInfoRequest(sellerId);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_SELLER_INFO), getSellerInfoRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetSellerInfoResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_SELLER_INFO e ==" + e.getMessage());
                Toast.makeText(ShopDetailActivity.this, getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(GetSellerInfoResponse response) {
                Log.d("TAG_LOG", "API_GET_SELLER_INFO response");
                if (response != null) {
                    Log.d("TAG_LOG", "API_GET_SELLER_INFO response ==" + new Gson().toJson(response));
                    // The fetched record only feeds the picture; it is not stored, so the text
                    // fields and the click actions keep using the list record.
                    updateInfoView(response);
                }

            }
        });
    }

    /**
     * 更新商店界面信息
     */
    private void updateInfoView(GetSellerInfoResponse response) {
        // With no picture URL the image view keeps its layout visibility; otherwise it is made
        // visible and Glide loads the URL into it.
        if (!TextUtils.isEmpty(response.picture)) {
            try {
                Log.d("TAG_LOG", "updateInfoView imageview==" + response.picture);
                img_shop_picture.setVisibility(View.VISIBLE);
                Glide.with(this).load(response.picture).into(img_shop_picture);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取商店的借还情况
     */
    private void getSellerStock(int sellerId) {
        Log.d("TAG_LOG", "API_GET_SELLER_STOCK start");
        GetSellerStockRequest getSellerStockRequest = new GetSellerStockRequest(sellerId);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_SELLER_STOCK), getSellerStockRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetSellerStockResponose>() {
            @Override
            public void onError(Request request, Exception e) {
                // Stock failures are only logged, so the borrow and return counts keep their
                // layout text.
                Log.d("TAG_LOG", "API_GET_SELLER_STOCK e ==" + e.getMessage());
            }

            @Override
            public void onResponse(GetSellerStockResponose responose) {
                Log.d("TAG_LOG", "API_GET_SELLER_STOCK response");
                if (responose != null) {
                    Log.d("TAG_LOG", "API_GET_SELLER_STOCK response ==" + new Gson().toJson(responose));
                    updateStock(responose);
                }

            }
        });
    }


    /**
     * 更新商店的借还数量
     */
    private void updateStock(GetSellerStockResponose responose) {
        // stock fills the borrow count and surplus fills the return count.
        text_shop_borrow.setText(String.valueOf(responose.stock));
        text_shop_back.setText(String.valueOf(responose.surplus));
    }


    /**
     * 打开地图，导航
     */
    private boolean openGuide() {
        try {
            // The route starts at the encoded "my location" label and the user's coordinates,
            // written latitude first as "lat,lng".
            String url = "qqmap://map/routeplan?type=walk&from=" + URLEncoder.encode(getResources().getString(R.string.lable_my_location));
            url = url + "&fromcoord=" + MainActivity.mainActivity.getSellerRequest.latitude + "," + MainActivity.mainActivity.getSellerRequest.longitude;
            // When the app with this package is installed, the walking route opens there through
            // the qqmap URI; otherwise GuideActivity is started with the shop in list-entry form.
            if (Helper.checkApkExist(this, "com.tencent.maps")) {
                if (getSellerInfoResponse == null) {
                    if (getSellerResponse == null) {
                        return false;
                    } else {
                        if (!TextUtils.isEmpty(getSellerResponse.addr)) {
                            url = url + "&to=" + URLEncoder.encode(getSellerResponse.addr);
                        }
                        // Both list-record coordinates must be positive; a value such as 0.0 or a
                        // negative number abandons navigation and returns false.
                        if (getSellerResponse.latitude > 0 && getSellerResponse.longitude > 0) {
                            url = url + "&tocoord=" + getSellerResponse.latitude + "," + getSellerResponse.longitude;
                        } else {
                            return false;
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(getSellerInfoResponse.addr)) {
                        url = url + "&to=" + URLEncoder.encode(getSellerInfoResponse.addr);
                    }
                    // Info-record coordinates are strings and go into the URI unchanged; only
                    // emptiness is checked, not whether they are numeric.
                    if (!TextUtils.isEmpty(getSellerInfoResponse.latitude) && !TextUtils.isEmpty(getSellerInfoResponse.longitude)) {
                        url = url + "&tocoord=" + getSellerInfoResponse.latitude + "," + getSellerInfoResponse.longitude;
                    } else {
                        return false;
                    }
                }

                // The URI must carry a referer read from the TencentMapSDK manifest meta-data, and
                // an empty value returns false before anything launches. If the app has no
                // meta-data bundle at all, the resulting exception is caught below and also yields
                // false.
                ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
                String mapSdkKey = appInfo.metaData.getString("TencentMapSDK");
                if (TextUtils.isEmpty(mapSdkKey)) {
                    return false;
                }

                url = url + "&referer=" + mapSdkKey;
                Log.d("TAG_LOG", "openGuide url=" + url);
                Intent mapIntent = new Intent();
                mapIntent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(url);
                mapIntent.setData(uri);
                startActivity(mapIntent);
            } else {
                Intent intent = new Intent(ShopDetailActivity.this, GuideActivity.class);
                if (getSellerInfoResponse != null) {
                    // This local shadows the field for the rest of the block. It repacks the info
                    // record into the list-entry shape GuideActivity reads and converts the string
                    // coordinates to doubles; a non-numeric string throws, and the catch returns
                    // false.
                    GetSellerResponse getSellerResponse = new GetSellerResponse();
                    getSellerResponse.addr = getSellerInfoResponse.addr;
                    if (TextUtils.isEmpty(getSellerInfoResponse.latitude) || TextUtils.isEmpty(getSellerInfoResponse.longitude)) {
                        return false;
                    }
                    getSellerResponse.latitude = Double.valueOf(getSellerInfoResponse.latitude);
                    getSellerResponse.longitude = Double.valueOf(getSellerInfoResponse.longitude);
                    getSellerResponse.addr = getSellerInfoResponse.addr;
                    getSellerResponse.name = getSellerInfoResponse.name;
                    intent.putExtra(GuideActivity.TAG_SELLER_INFO, getSellerResponse);
                } else {
                    if (this.getSellerResponse == null) {
                        return false;
                    }
                    // Outside that block the name refers to the field again, so the list record is
                    // passed on unchanged.
                    intent.putExtra(GuideActivity.TAG_SELLER_INFO, getSellerResponse);
                }
                startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
