/*
 * Shows the home screen, a map of nearby sellers with a side drawer of account actions, and starts
 * everything that feeds it. onCreate applies the saved language, asks for permissions and calls
 * reLoad, which builds the views, opens a location client and loads the customer-service data.
 * Each location fix goes through updateLocation, which moves the camera and the own-position
 * marker and, after a large enough move, calls getSeller; its result goes to updateSeller, which
 * redraws the seller markers. Tapping a seller marker runs onMarkerClick, which fills the shop
 * panel and starts the stock and picture requests. The static mainActivity and helpListResponse
 * fields share this screen's instance and service data with other code.
 */
package com.zh.sdx.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.wxh.zxinglibrary.android.CaptureActivity;
import com.zh.sdx.BuildConfig;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.apiUtil.BorrowUtil;
import com.zh.sdx.apiUtil.DialogUtil;
import com.zh.sdx.apiUtil.LoginUtil;
import com.zh.sdx.firebase.CloudMessage;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.GetSellerInfoRequest;
import com.zh.sdx.net.bean.requst.GetSellerRequest;
import com.zh.sdx.net.bean.requst.GetSellerStockRequest;
import com.zh.sdx.net.bean.requst.ReturnBalanceRequest;
import com.zh.sdx.net.bean.response.GetSellerInfoResponse;
import com.zh.sdx.net.bean.response.GetSellerResponse;
import com.zh.sdx.net.bean.response.GetSellerStockResponose;
import com.zh.sdx.net.bean.response.GetUserInfoResponse;
import com.zh.sdx.net.bean.response.HelpListResponse;
import com.zh.sdx.net.bean.response.ReturnBalanceResponse;
import com.zh.sdx.pay.bean.BaseResponse;
import com.zh.sdx.uiPlugin.RoundImageViewNoBorder;
import com.zh.sdx.util.ApiCallback;
import com.zh.sdx.util.CommonDialog;
import com.zh.sdx.util.Helper;
import com.zh.sdx.util.LanguageConfig;
import com.zh.sdx.util.NumberUtil;
import com.zh.sdx.util.PackageUtil;
import com.zh.sdx.util.SharePreferencesUtil;
import com.zh.sdx.util.VersionChecker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides the activity lifecycle, this class receives the map-ready callback, marker taps and the
 * location client's connection callbacks, so the map, the markers and the location flow all report
 * back to this one instance.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Handler message code. exit() posts it 2000 ms after a first back press, and handling it
     * turns the double-press window off again.
     */
    private static final int EXIT_CODE = 118;

    private DrawerLayout drawerLayout;

    private RoundImageViewNoBorder user;

    /**
     * User data read by returnBalance, which shows a parse-error toast and stops while this is
     * null; after a successful refund its balance is set to "0.00".
     */
    private GetUserInfoResponse drawerLayoutGetUserInfoResponse;

    public static final String MAIN_TAG = "TAG_LOG";

    /**
     * Static handle to the live screen, set in initView and cleared in finish, so other code can
     * reach the activity while it exists.
     */
    public static MainActivity mainActivity;

    /**
     * Customer-service data stored by initData; the ll_tel drawer item reads servicephone from it
     * and does nothing while it is null or that phone is empty.
     */
    public static HelpListResponse helpListResponse;

    /**
     * Key under which the MapView's own state is nested inside the activity's saved state;
     * onSaveInstanceState writes it and onCreate reads it back.
     */
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
    private MapView mMapView;

    private GoogleMap googleMap;

    /**
     * False until the camera has been moved to a fix. requestLocation resets it, so the first fix
     * from each new location client recenters the map once.
     */
    private boolean locationInited = false;

    /**
     * Request code for the QR scanner; onActivityResult acts only on results carrying this code
     * and RESULT_OK.
     */
    public static int REQUEST_CODE_SCAN = 111;

    /**
     * Request code shared by checkPermission and onRequestPermissionsResult for the combined
     * location and camera request.
     */
    private static final int REQUESTCODE = 6001;

    //是否退出
    private boolean isExit = false;

    /**
     * Location client; requestLocation disconnects any previous one and builds a new one, and
     * onDestroy disconnects it.
     */
    private GoogleApiClient mGoogleApiClient;

    private LocationRequest mLocationRequest;

    /**
     * Most recent fix, set by onConnected and by the update listener; updateLocation reads it for
     * both the camera and the seller request.
     */
    private Location mLastLocation;

    /**
     * Own-position marker, added by the first updateLocation call and only moved after that.
     */
    private Marker markerMyLocation;
    /**
     * Seller markers now on the map, kept so updateSeller can remove them before drawing a new
     * result.
     */
    private final List<Marker> sellerMarkers = new ArrayList<>();
    /**
     * MapView state taken from the saved instance state in onCreate, before initView passes it to
     * mMapView.onCreate; it is null on a fresh start.
     */
    private Bundle savedMapViewBundle;

    /**
     * Seller query whose coordinates mark where sellers were last fetched; updateLocation creates
     * it on the first fix and moves it only after a move of more than 100.
     */
    public GetSellerRequest getSellerRequest;

    /**
     * Built on the main looper, so the EXIT_CODE reset of isExit runs on the UI thread, the same
     * thread where exit() reads and sets the flag.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case EXIT_CODE:
                    isExit = false;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onMapReady(GoogleMap map) {
        MapsInitializer.initialize(getApplicationContext());
        googleMap = map;
        googleMap.setOnMarkerClickListener(this);

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                ConstraintLayout layout_shop_info = findViewById(R.id.layout_shop_info);
                if (layout_shop_info.getVisibility() == View.VISIBLE) {  // 只有可见时才执行隐藏动画
                    // Fades the panel out over 300 ms and sets it to GONE only when the fade ends,
                    // so it stops taking touches once it cannot be seen.
                    layout_shop_info.animate()
                            .alpha(0f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    layout_shop_info.setVisibility(View.GONE);
                                }
                            });
                }
            }
        });
    }

    /**
     * Asks for fine location and camera together when either is missing, under REQUESTCODE.
     * onRequestPermissionsResult then runs reLoad again on a grant, because the first reLoad ran
     * before permission existed.
     */
    private void checkPermission() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA},REQUESTCODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String orderId = intent.getStringExtra("orderId");
        if (orderId != null) {
            BorrowDetailActivity.start(this, orderId);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            Log.d(MAIN_TAG, "onLocationChanged onConnected");
            // Without location permission these calls throw SecurityException, which the catch
            // below ignores; locating then waits for reLoad after a grant to connect a new client.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            Log.d(MAIN_TAG, "onLocationChanged onConnected2");
            if (mLastLocation != null) {
                Log.d(MAIN_TAG, "mLastLocation  getLatitude==" + mLastLocation.getLatitude() + "   " + mLastLocation.getLongitude());
                updateLocation(false);
            }

            mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(10000);
            mLocationRequest.setFastestInterval(3000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Log.d(MAIN_TAG, "onLocationChanged here");
                    if (location != null) {
                        // A non-null fix replaces mLastLocation before updateLocation reads it;
                        // null deliveries are ignored and keep the previous fix.
                        mLastLocation = location;
                        updateLocation(false);

                        try {
                            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, new LocationListener() {
                                @Override
                                public void onLocationChanged(Location location) {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            });
        } catch (SecurityException se) {
        } catch (Exception e) {
            Log.d(MAIN_TAG, "onConnected err=1" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Builds a camera at the fix with zoom 15, tilt 0 and bearing 0, places or moves the own
     * marker, then decides whether to fetch sellers. force is true only for the position button,
     * which recenters even after the first move. Any exception, such as a null fix or a map that
     * is not ready, is caught and logged, and the call does nothing more.
     */
    private void updateLocation(boolean force) {
        try {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 15, 0, 0));
            // Only the first fix or a forced call moves the camera, so later fixes leave the view
            // where the user panned it.
            if (!locationInited || force) {
                //切换视角
                googleMap.moveCamera(cameraUpdate);
                locationInited = true;
            }

            LatLng srcLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            if (markerMyLocation == null) {
                markerMyLocation = googleMap.addMarker(new MarkerOptions()
                        .position(srcLatLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.current_position)));
            } else {
                markerMyLocation.setPosition(srcLatLng);
            }
            if (getSellerRequest == null) {
                getSellerRequest = new GetSellerRequest();
                getSellerRequest.latitude = mLastLocation.getLatitude();
                getSellerRequest.longitude = mLastLocation.getLongitude();
            } else {
                // The stored request coordinates are replaced only after a move of more than 100,
                // so the limit is measured from where sellers were last fetched. The first fix
                // always fetches, because it takes the null branch above.
                double distance = NumberUtil.algorithm(mLastLocation.getLongitude(), mLastLocation.getLatitude(), getSellerRequest.longitude, getSellerRequest.latitude);
                // For example, if the first fix is stored and the device moves 80, nothing is
                // fetched and the stored point stays. A second move of 80 in the same direction is
                // 160 from the stored point, so sellers are fetched there.
                if (distance <= 100) {
                    return;
                }
                getSellerRequest.latitude = mLastLocation.getLatitude();
                getSellerRequest.longitude = mLastLocation.getLongitude();
            }
            // getSeller posts the shared getSellerRequest, so the coordinates set just above are
            // the ones sent.
            getSeller();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        try {
            Log.d(MAIN_TAG, "onConnected err=2" + connectionResult.getErrorMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        try {
            Log.d(MAIN_TAG, "onConnectionSuspended=" + i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 用之前保存的语言覆盖app的语言设置
        Configuration configuration = getResources().getConfiguration();
        String language = LanguageConfig.getUserLanguage(this);
        if (!language.isEmpty()) {
            if (language.equals("zh")) {
                configuration.setLocale(Locale.CHINA);
            } else if (language.equals("korean")) {
                configuration.setLocale(Locale.KOREA);
            } else {
                configuration.setLocale(new Locale(language));
            }
        }
        // Pushes the changed locale into the app's resources; without it the setLocale calls above
        // would have no effect on lookups.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        // Only a restored instance has the map bundle; a first launch passes null to the MapView.
        savedMapViewBundle = savedInstanceState == null ? null : savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        Log.d(MAIN_TAG, "Environment.getExternalStorageDirectory()==" + Environment.getExternalStorageDirectory().getAbsolutePath());
        setContentView(R.layout.activity_main_drawer_layout);
        // The permission request is only asked for here; reLoad goes on at once, and the result
        // arrives later in onRequestPermissionsResult.
        checkPermission();
        reLoad();
        appCheckUpdate();
        // Starts the push-token upload, while appCheckUpdate before it works on its own thread, so
        // neither holds up the screen.
        CloudMessage.fetchTokenToUpload();

        // A launch intent carrying "orderId" opens that order's detail screen on top of the map,
        // which is set up first.
        String orderId = getIntent().getStringExtra("orderId");
        if (orderId != null) {
            BorrowDetailActivity.start(this, orderId);
        }
    }

    /**
     * Gets the latest published version name on a new thread, because waiting for the checker's
     * result on the UI thread would freeze the screen. If that version is newer, it posts an
     * upgrade dialog back to the UI thread.
     */
    private void appCheckUpdate() {

        final VersionChecker versionChecker = new VersionChecker();
        try {
            Log.d(MAIN_TAG, "appCheckUpdate start");
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // get() waits on this background thread until the checker finishes. A
                        // failure lands in the outer catch and is only logged.
                        String latestVersionName = versionChecker.execute().get();
                        Log.d(MAIN_TAG, "versionChecker latestVersionName=" + latestVersionName + "   current=" + BuildConfig.VERSION_NAME);
                        //latestVersionName：当前最新版本
                        if (latestVersionName != null) {
                            // The version check compares the names part by part, a missing part
                            // counting as 0, so "2.8" and "3.0" are both newer than "2.7.2" and the
                            // dialog shows. A name holding anything other than digits and dots makes
                            // parseInt throw; the catch below then logs it and no dialog appears.
                            String[] current = BuildConfig.VERSION_NAME.split("\\."), latest = latestVersionName.split("\\.");
                            int newer = 0;
                            // The loop stops at the first part that differs. With current "2.7.2"
                            // and latest "2.7", parts 2 and 7 match and the third compares 0 with
                            // 2, giving -1, so no dialog shows.
                            for (int i = 0; newer == 0 && i < Math.max(current.length, latest.length); i++) {
                                newer = Integer.compare(i < latest.length ? Integer.parseInt(latest[i]) : 0, i < current.length ? Integer.parseInt(current[i]) : 0);
                            }
                            if (newer > 0) {
                                // Dialogs must be built on the UI thread, so the dialog is posted
                                // there from this worker thread.
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            //提示弹框
                                            new CommonDialog.Builder(MainActivity.this)
                                                    .setMessage(MainActivity.this.getString(R.string.label_upgrade_tip) + " " + latestVersionName + "?")
                                                    .setRightTextView(
                                                            (dialog, which) -> {
                                                                dialog.dismiss();
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                // The store-app URI is tried first. When no activity
                                                                // resolves it, the same intent is sent with the web
                                                                // store page for this package instead.
                                                                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                                                if (intent.resolveActivity(getPackageManager()) != null) {
                                                                    startActivity(intent);
                                                                } else {
                                                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                                                    startActivity(intent);
                                                                }
                                                            }
                                                    )
                                                    .create().show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        Log.d(MAIN_TAG, "test ee=" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            Log.d(MAIN_TAG, "test e=" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Runs at creation and again after permissions are granted. initView must come first, because
     * it sets up mMapView and drawerLayout, which later code uses. requestLocation then starts a
     * fresh location client, and initData reloads the service info.
     */
    private void reLoad() {
        initView();
        requestLocation();
        initData();
    }

    /**
     * Sets up the toolbar, map, search and user buttons, and the drawer, and hides the shop panel.
     * getMapAsync later calls onMapReady on this activity.
     */
    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        findViewById(R.id.btnLanguage).setOnClickListener(this::onClick);

        mMapView = findViewById(R.id.map);
        mMapView.onCreate(savedMapViewBundle);
        mMapView.getMapAsync(this);

        // Published here, so the static handle points at this instance from the first reLoad.
        mainActivity = this;

        findViewById(R.id.main_img_user).setOnClickListener(this::onClick);
        findViewById(R.id.main_tv_search).setOnClickListener(this::onClick);
        findViewById(R.id.main_img_search).setOnClickListener(this::onClick);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Called now and on every drawer open, so the account line shows the current login state
        // even after logging in or out elsewhere.
        drawerStatus();
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                Log.d(MAIN_TAG, "drawer is opened");
                drawerStatus();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                Log.d(MAIN_TAG, "drawer is closed");
            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        ConstraintLayout layout_shop_info = findViewById(R.id.layout_shop_info);
        // The panel starts hidden; onMarkerClick shows it and the map click or back key hides it
        // again.
        layout_shop_info.setVisibility(View.GONE);
    }

    /**
     * Asks the server to refund the user's whole balance, sent in hundredths. Missing login,
     * missing user data, an unparsable balance or a zero amount each stop with a toast and no
     * request.
     */
    private void returnBalance() {
        final String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, this.getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }

        if (drawerLayoutGetUserInfoResponse == null) {
            Toast.makeText(this, this.getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
            return;
        }

        ReturnBalanceRequest returnBalanceRequest;
        try {
            // The balance string is scaled by 100 and intValue drops any fraction. For example
            // "12.345" gives 1234.5 and sends 1234, while "0.004" gives 0 and hits the zero check
            // below. A non-numeric string throws and shows the parse toast.
            BigDecimal amountBigDecimal = new BigDecimal(drawerLayoutGetUserInfoResponse.user.balance).multiply(new BigDecimal(100));
            returnBalanceRequest = new ReturnBalanceRequest(token);
            returnBalanceRequest.amount = amountBigDecimal.intValue();
            Log.d(MAIN_TAG, "refund amount is ：" + returnBalanceRequest.amount);
            if (returnBalanceRequest.amount == 0) {
                Toast.makeText(this, this.getResources().getString(R.string.balance_is_zero_no_refund), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(this, this.getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress dialog opened here is closed in both callbacks, so it does not stay up
        // after a failure.
        DialogUtil.showDialog(this);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_RETURN_BALANCE), returnBalanceRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<ReturnBalanceResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                DialogUtil.closeDialog();
                Log.d(MAIN_TAG, "API_REGISTER e ==" + e.getMessage());
                try {
                    Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                } catch (Exception e2) {
                    ;
                }
            }

            @Override
            public void onResponse(ReturnBalanceResponse response) {
                DialogUtil.closeDialog();
                Log.d(MAIN_TAG, "API_REGISTER response");
                if (response != null && response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                    Log.d(MAIN_TAG, "API_REGISTER response ==" + new Gson().toJson(response));
                    Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.refund_success), Toast.LENGTH_SHORT).show();
                    // Only the copy held here is set to zero, so the screen reflects the refund
                    // without fetching user data again.
                    drawerLayoutGetUserInfoResponse.user.balance = "0.00";
                } else {
                    try {
                        // Prefers the server's info text and falls back to the generic parse-error
                        // message when there is no response or no info.
                        String message = response != null && !TextUtils.isEmpty(response.info) ? response.info : MainActivity.this.getResources().getString(R.string.toast_data_parse);
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        ;
                    }
                }
            }
        });
    }

    /**
     * Fills the drawer's account line: the saved name when logged in (empty if none is stored),
     * otherwise the not-logged-in label.
     */
    private void drawerStatus() {

        if (LoginUtil.isLogined()) {
            TextView phoneTextView = drawerLayout.findViewById(R.id.tv_account);

            String userPhone = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_NAME);
            Log.d(MAIN_TAG, "userPhone==" + userPhone);
            if (!TextUtils.isEmpty(userPhone)) {
                phoneTextView.setText(userPhone);
            } else {
                phoneTextView.setText("");
            }
        } else {
            TextView phoneTextView = drawerLayout.findViewById(R.id.tv_account);
            phoneTextView.setText(this.getResources().getString(R.string.user_not_login));
        }
    }

    /**
     * Replaces the location client with a new one. Resetting locationInited first lets the first
     * fix from the new client recenter the camera again.
     */
    private void requestLocation() {
        locationInited = false;
        // Disconnecting ends the location updates asked through the previous client.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
        Log.d(MAIN_TAG, "requestLocation");
    }

    /**
     * Loads the customer-service info into the static helpListResponse. A failure is only logged,
     * and the phone item then has nothing to call.
     */
    private void initData() {
        ApiUrlUtIL.getCustomerService(this, new ApiCallback<HelpListResponse>() {
            @Override
            public void onError(int code, String errorMessage) {
                Log.d(MAIN_TAG, "getCustomerService fail=" + errorMessage);

            }

            @Override
            public void onResponse(HelpListResponse helpListResponse) {
                MainActivity.helpListResponse = helpListResponse;
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUESTCODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    reLoad();
                } else {
                    Toast.makeText(this, "please check the permissions", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Refreshes the user info in the application each time the screen comes back, for example
        // after logging in on another screen.
        MyApplication.myApplication.updateUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Ends the map and the location client with the activity, so no more fixes reach this
        // instance.
        super.onDestroy();
        mMapView.onDestroy();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }
        mMapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            try {
                //获取扫描结果
                String result = data.getStringExtra("codedContent");
                Log.d(MAIN_TAG, "RESULT=========" + result);
                String[] array = result.split("/");
                String id = array[array.length - 1];
                Log.d(MAIN_TAG, "id==" + id);
                if (!TextUtils.isEmpty(id)) {
                    BorrowUtil.getPriceInfo(this, id);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.toast_qr_code_data_parse_fail), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.toast_qr_code_data_parse_fail), Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public void finish() {
        super.finish();
        mainActivity = null;
    }

    /**
     * Handles clicks for the toolbar, drawer and map buttons by view id. Most account items send a
     * logged-out user to RegisterActivity, and several also close the drawer, so the drawer is not
     * left open behind the register screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLanguage:
                ChooseLanguageActivity.start(MainActivity.this);
                break;
            case R.id.user:
            case R.id.main_img_user:
                if (LoginUtil.isLogined()) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                } else {
                    Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_account:
                startActivity(new Intent(this, LoginUtil.isLogined() ? UserCenterActivity.class : RegisterActivity.class));
                break;
            case R.id.wallet:
                if (LoginUtil.isLogined()) {
                    Intent intent = new Intent(this, WalletActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent1 = new Intent(MainActivity.this, RegisterActivity.class);
                startActivity(intent1);
                break;
            case R.id.position:
                try {
                    // Recenters on the last fix even after the first camera move; with no fix yet
                    // the call's own catch makes it do nothing.
                    updateLocation(true);
                } catch (Exception e) {
                }

                break;
            case R.id.service:
                startActivity(new Intent(this, CustomerServiceActivity.class));
                break;
            case R.id.ll_help:
                if (!LoginUtil.isLogined()){
                    Intent intent = new Intent(this, RegisterActivity.class);
                    startActivity(intent);
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    break;
                }
                Intent helpIntent = new Intent();
                helpIntent.setClass(this, CustomerServiceActivity.class);
                startActivity(helpIntent);
                break;

            case R.id.ll_about_us:
                if (!LoginUtil.isLogined()){
                    Intent intent = new Intent(this, RegisterActivity.class);
                    startActivity(intent);
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    break;
                }
                Intent intent2 = new Intent();
                intent2.setClass(this, AboutUsActivity.class);
                startActivity(intent2);
                break;
            case R.id.ll_cards:
                if (LoginUtil.isLogined()) {
                    Intent intent = new Intent(this, BankCardListActivity.class);
                    startActivity(intent);
                } else {
                    Intent bIntent = new Intent(MainActivity.this, RegisterActivity.class);
                    startActivity(bIntent);
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }

                break;
            case R.id.sacn_code:
                if (LoginUtil.isLogined()) {
                    Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                } else {
                    Intent bIntent = new Intent(MainActivity.this, RegisterActivity.class);
                    startActivity(bIntent);
                }

                break;
            case R.id.ll_tel:  //客服电话
                if (LoginUtil.isLogined()) {
                    // Dials only when the service data has loaded with a phone number; otherwise
                    // the tap does nothing.
                    if (helpListResponse != null && !TextUtils.isEmpty(helpListResponse.servicephone)) {
                        Helper.callPhone(this, helpListResponse.servicephone);
                    }
                } else {
                    Intent bIntent = new Intent(MainActivity.this, RegisterActivity.class);
                    startActivity(bIntent);
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
                break;
            case R.id.main_tv_search:
            case R.id.main_img_search:
            case R.id.list:
                Intent myIntent = new Intent(MainActivity.this, ShopListActivity.class);
                this.startActivity(myIntent);
                break;

            case R.id.ll_binding:
                if (LoginUtil.isLogined()) {
                    Intent intent = new Intent();
                    intent.setClass(this, BindingActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent bIntent = new Intent(MainActivity.this, RegisterActivity.class);
                startActivity(bIntent);
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.ll_borrow_history:
                if (LoginUtil.isLogined()){
                    Intent intent = new Intent();
                    intent.setClass(this, BorrowHistoryActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent aIntent = new Intent(MainActivity.this, RegisterActivity.class);
                startActivity(aIntent);
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.ll_login_out:
                // A logged-out user is sent to register instead of being asked to log out.
                if (!LoginUtil.isLogined()) {
                    Intent cIntent = new Intent(MainActivity.this, RegisterActivity.class);
                    startActivity(cIntent);
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    return;
                }
                showDialog(
                        getResources().getString(R.string.lable_name_confirm),
                        getResources().getString(R.string.lable_name_cancel),
                        getResources().getString(R.string.lable_name_logout) + "?"
                );
                break;
            case R.id.ll_houtai:
                try {
                    Intent houtaiIntent = new Intent(this, WebViewPayActivity.class);
                    // Any null along the user-info chain throws here; the catch only logs it, and
                    // no page opens.
                    houtaiIntent.putExtra(WebViewPayActivity.TAG_URL, MyApplication.myApplication.userInfo.getUser().getHoutai_url());
                    startActivity(houtaiIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Asks the user to confirm logging out. On confirm, the push token is first replaced on the
     * server by "0", and the local sign-outs run only when that call succeeds. On an error only
     * the progress dialog closes and the user stays logged in.
     */
    public void showDialog(String ok, String cancel, String msg) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(msg)
                    .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            DialogUtil.showDialog(MainActivity.this);
                            CloudMessage.sendToken("0", new OkHttpClientManager.ResultCallback<BaseResponse>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    DialogUtil.closeDialog();
                                }

                                @Override
                                public void onResponse(BaseResponse response) {
                                    DialogUtil.closeDialog();
                                    // Signs out of Google sign-in and of Facebook login before
                                    // clearing the stored fields, so the next login starts fresh.
                                    signOut();
                                    dialog.dismiss();
                                    try {
                                        LoginManager.getInstance().logOut();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // Clearing the token is what makes returnBalance and other
                                    // token checks treat the user as logged out.
                                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, null);
                                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, null);
                                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PICTURE, null);
                                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, null);
                                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_BIND_PHONE, null);
                                    Toast.makeText(MainActivity.this, getResources().getString(R.string.toast_name_logoutz_success), Toast.LENGTH_SHORT).show();

                                    // The drawer closes 500 ms later. The Timer runs on its own
                                    // thread, so the close is posted back to the UI thread.
                                    new Timer().schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    drawerLayout.closeDrawer(Gravity.LEFT);
                                                }
                                            });
                                        }
                                    }, 500);
                                }
                            });
                        }
                    })
                    .setNegativeButton(cancel,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();
        } catch (Exception e) {
        }
    }

    /**
     * Builds a client with the same default-sign-in-with-email options and signs it out; the
     * completion callback does nothing.
     */
    private void signOut() {
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());

        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }

    /**
     * Posts the shared getSellerRequest and hands a non-null list to updateSeller. On an error or
     * a null body only a log line is written, and the old markers stay.
     */
    private void getSeller() {
        Log.d(MAIN_TAG, "API_GET_SELLER start");
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_SELLER), getSellerRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<List<GetSellerResponse>>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d(MAIN_TAG, "API_GET_SELLER e ==" + e.getMessage());
            }

            @Override
            public void onResponse(List<GetSellerResponse> response) {
                Log.d(MAIN_TAG, "API_GET_SELLER response");
                if (response != null) {
                    Log.d(MAIN_TAG, "API_GET_SELLER response ==" + new Gson().toJson(response));
                    updateSeller(response);
                }
            }
        });
    }

    /**
     * Removes the previous markers, then adds one per seller at its coordinates. Each marker is
     * tagged with its seller so onMarkerClick can read it back. Exceptions are swallowed, leaving
     * whatever markers were added before the failure.
     */
    private void updateSeller(List<GetSellerResponse> data){
        try {
            // Sellers of an earlier fetch are taken off first, so a shop is shown once.
            for (Marker old : sellerMarkers) {
                old.remove();
            }
            sellerMarkers.clear();
            for (int i = 0; i < data.size(); i++) {
                GetSellerResponse item = data.get(i);
                LatLng latLng = new LatLng(item.latitude, item.longitude);
                Marker marker = googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_shop_position)));
                marker.setTag(item);
                sellerMarkers.add(marker);
            }
        }catch (Exception e){}
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        GetSellerResponse getSellerResponse = null;
        try {
            // The own-position marker carries no tag, so this gives null and the panel code below
            // is skipped for it.
            getSellerResponse = (GetSellerResponse) marker.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getSellerResponse != null) {
            Log.d(MAIN_TAG, "getSellerResponse ==" + new Gson().toJson(getSellerResponse));

            // Starts the stock request. The counts are set to 0 just below and stay so until the
            // response replaces them.
            getSellerInfo(getSellerResponse);

            ConstraintLayout layout_shop_info = findViewById(R.id.layout_shop_info);
            layout_shop_info.setVisibility(View.VISIBLE);
            // Clearing the listener keeps a hide listener from an earlier fade-out from firing at
            // the end of this fade-in. Otherwise it would set the panel to GONE again.
            layout_shop_info.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .setListener(null);

            TextView tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
            TextView tv_shop_position = (TextView) findViewById(R.id.tv_shop_position);
            TextView tv_shop_time = (TextView) findViewById(R.id.tv_shop_time);
            TextView tv_shop_jie_count = (TextView) findViewById(R.id.tv_shop_jie_count);
            TextView tv_shop_hai_count = (TextView) findViewById(R.id.tv_shop_hai_count);
            ImageView navigationImageView = (ImageView) findViewById(R.id.iv_shop_daohang);
            TextView navigationTextView = (TextView) findViewById(R.id.tv_shop_daohang);
            ImageView imageView = (ImageView) findViewById(R.id.imageView);
            imageView.setImageResource(R.drawable.shop_gu);

            // 营业时间补足为4位（HHmm）
            String begintime = getSellerResponse.shopstart;
            // Left-pads the opening time with zeros to four digits, taking the bound from the
            // original length. For example "930" becomes "0930" and shows as "09:30", and "5"
            // becomes "0005", "00:05". The closing time below is padded the same way.
            for (int i = 0; i < 4 - getSellerResponse.shopstart.length(); i++) {
                begintime = "0" + begintime;
            }
            String endtime = getSellerResponse.shopend;
            for (int i = 0; i < 4 - getSellerResponse.shopend.length(); i++) {
                endtime = "0" + endtime;
            }

            ((TextView) findViewById(R.id.tv_shop_phone_number)).setOnClickListener(v -> {
                // 创建拨打电话的Intent
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the shown number filled in and leaves the call
                // to the user.
                callIntent.setData(Uri.parse("tel:" + ((TextView)v).getText()));
                startActivity(callIntent);
            });

            ((TextView) findViewById(R.id.tv_shop_phone_number)).setText(getSellerResponse.phone);
            tv_shop_name.setText(getSellerResponse.name);
            tv_shop_position.setText(getSellerResponse.addr);
            tv_shop_time.setText(begintime.substring(0, 2) + ":" + begintime.substring(2, 4) + " " + endtime.substring(0, 2) + ":" + endtime.substring(2, 4));
            tv_shop_jie_count.setText(this.getResources().getString(R.string.lable_name_can_borrow) + ": 0");
            tv_shop_hai_count.setText(this.getResources().getString(R.string.lable_name_can_return) + ": 0");

            // Fetches the shop's picture. Glide shows the default shop image while loading, and a
            // null picture leaves that default set above.
            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_SELLER_INFO), new GetSellerInfoRequest(getSellerResponse.id), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetSellerInfoResponse>() {
                @Override
                public void onError(Request request, Exception e) {
                    Log.d(MAIN_TAG, "API_GET_SELLER_INFO e ==" + e.getMessage());
                }

                @Override
                public void onResponse(GetSellerInfoResponse response) {
                    Log.d(MAIN_TAG, "API_GET_SELLER_INFO response");
                    if (response != null && response.picture != null) {
                        Glide.with(MainActivity.this)
                                .load(response.picture)  // 传入图片的URL
                                .placeholder(R.drawable.shop_gu)  // 加载占位图
                                .into(imageView);  // 将图片加载到ImageView中
                    }
                }
            });

            // Copied into a final local so the navigation lambdas can capture this seller.
            final GetSellerResponse seller = getSellerResponse;
            navigationImageView.setOnClickListener(v -> {
                daohang(seller.latitude, seller.longitude);
            });

            navigationTextView.setOnClickListener(v -> {
                daohang(seller.latitude, seller.longitude);
            });
        }
        // Returning false lets the map also run its default marker handling after this code.
        return false;
    }

    /**
     * Starts turn-by-turn navigation to the given point in the Google Maps app. setPackage keeps
     * the intent to that app, and when it is not installed a toast says so instead.
     */
    private void daohang(double latitude, double longitude) {
        if (PackageUtil.isAvilible(this, "com.google.android.apps.maps")) {
            // 构建导航参数，传入目的地坐标
            Uri intentUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
            Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
            intent.setPackage("com.google.android.apps.maps");

            startActivity(intent);
        } else {
            Toast.makeText(this, this.getResources().getString(R.string.toast_uninstall_google_map), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests the seller's stock. stock fills the borrow count and surplus fills the return
     * count, replacing the 0 placeholders set in onMarkerClick; a null response or an error leaves
     * them at 0.
     */
    private void getSellerInfo(GetSellerResponse response) {
        Log.d(MAIN_TAG, "API_GET_SELLER_STOCK start");
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_SELLER_STOCK), new GetSellerStockRequest(response.id), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetSellerStockResponose>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d(MAIN_TAG, "API_GET_SELLER_STOCK e ==" + e.getMessage());
            }

            @Override
            public void onResponse(GetSellerStockResponose response) {
                Log.d(MAIN_TAG, "API_GET_SELLER_STOCK response");
                if (response != null) {
                    Log.d(MAIN_TAG, "API_GET_SELLER_STOCK response ==" + new Gson().toJson(response));
                    TextView tv_shop_jie_count = (TextView) findViewById(R.id.tv_shop_jie_count);
                    TextView tv_shop_hai_count = (TextView) findViewById(R.id.tv_shop_hai_count);

                    tv_shop_jie_count.setText(MainActivity.this.getResources().getString(R.string.lable_name_can_borrow) + ": " + response.stock);
                    tv_shop_hai_count.setText(MainActivity.this.getResources().getString(R.string.lable_name_can_return) + ": " + response.surplus);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ConstraintLayout layout_shop_info = findViewById(R.id.layout_shop_info);
            if (layout_shop_info.getVisibility() == View.VISIBLE) {  // 只有可见时才执行隐藏动画
                layout_shop_info.animate()
                        .alpha(0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                layout_shop_info.setVisibility(View.GONE);
                            }
                        });
                return true;
            }
            exit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exit() {
        // The first back press shows a hint and opens a 2000 ms window, ended by the handler's
        // EXIT_CODE message. A second press inside that window finishes the activity and ends the
        // process with System.exit(0).
        try {
            if (!isExit) {
                isExit = true;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_exit_tip), Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(EXIT_CODE, 2000);
            } else {
                finish();
                System.exit(0);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onStatusUpdate(String tips, int dur, String pic) {

    }
}
