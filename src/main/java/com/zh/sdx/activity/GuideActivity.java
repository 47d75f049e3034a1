/*
 * Shows a map with a marker for the user and one for a seller passed in the intent. onCreate
 * starts both the async map load and a GoogleApiClient connection. onMapReady places the user
 * marker from coordinates held by MainActivity and adds the seller marker, while the connection
 * feeds device fixes that move the user marker. Whichever position arrives first centres the
 * camera, guarded by locationInited, and later positions only move the marker. The activity
 * lifecycle calls are forwarded to the MapView, which needs them to draw.
 */
package com.zh.sdx.activity;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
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
import com.google.gson.Gson;
import com.zh.sdx.R;
import com.zh.sdx.net.bean.response.GetSellerResponse;

/**
 * 查看路径
 */

public class GuideActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Intent extra key holding the seller as a Serializable GetSellerResponse.
     */
    public static final String TAG_SELLER_INFO = "TAG_SELLER_INFO";
    private MapView mMapView;
    private GoogleMap googleMap;
    private Marker markerMyLocation;
    private LocationRequest mLocationRequest;
    private Location mLastLocation;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set once the camera has been centred, so that later positions leave the camera where it is.
     */
    private boolean locationInited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
        requestLocation();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(this.getApplicationContext());
        this.googleMap = googleMap;
        googleMap.setOnMarkerClickListener(this);
        initData();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        try {
            Log.d("TAG_LOG", "onConnected err=" + connectionResult.getErrorMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        try {
            Log.d("TAG_LOG", "onConnectionSuspended=" + i);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

        try {
            // The last known fix, if the provider has one, is shown at once before the periodic
            // updates begin.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                Log.d("TAG_LOG", "mLastLocation  getLatitude==" + mLastLocation.getLatitude() + "   " + mLastLocation.getLongitude());
                updateLocation();
            }

            mLocationRequest = LocationRequest.create();
            // Updates come every 10 seconds, or as often as every 3 seconds when fixes arrive
            // sooner, at balanced power accuracy. Results arrive on the main looper.
            mLocationRequest.setInterval(10000);
            mLocationRequest.setFastestInterval(3000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            // Without location permission this call throws SecurityException, which the empty
            // catch below swallows, so no updates come.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
                    new LocationCallback(){
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            super.onLocationResult(locationResult);
                            Location lastLocation = locationResult.getLastLocation();
                            if (lastLocation != null) {
                                mLastLocation = lastLocation;
                                updateLocation();
                            }
                        }

                    }, Looper.getMainLooper());
        } catch (SecurityException e) {

        } catch (Exception ex) {
            Log.d("TAG_LOG", "onConnected err=" + ex.getMessage());
            ex.printStackTrace();
        } catch (Throwable t) {

        }

    }

    /**
     * Before onMapReady has set googleMap, the call on it throws and the catch drops this fix; the
     * next fix after the map is ready places the marker. The camera uses zoom 15 with no tilt or
     * bearing.
     */
    private void updateLocation() {
        try {
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 15, 0, 0));
            if (!locationInited) {
                googleMap.moveCamera(update);
                locationInited = true;
            }

            LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            if (null == markerMyLocation) {
                markerMyLocation = googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.core)));
            } else {
                markerMyLocation.setPosition(latLng);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * mMapView.onCreate gets no saved state, and getMapAsync later calls onMapReady on this
     * activity.
     */
    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        ((TextView) findViewById(R.id.fre_area)).setText(getResources().getString(R.string.lable_my_path));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getSupportActionBar().setElevation(0);
        mMapView = findViewById(R.id.map);
        mMapView.onCreate(null);
        mMapView.getMapAsync(this);
    }

    /**
     * The user marker starts at the coordinates stored in MainActivity's seller request. If a
     * device fix already created the marker, that marker is reused.
     */
    private void initData() {
        try {

            LatLng latLngMe = new LatLng(MainActivity.mainActivity.getSellerRequest.latitude, MainActivity.mainActivity.getSellerRequest.longitude);
            if (null == markerMyLocation) {
                markerMyLocation = googleMap.addMarker(new MarkerOptions()
                        .position(latLngMe)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.core)));
            } else {
                markerMyLocation.setPosition(latLngMe);
            }

            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(MainActivity.mainActivity.getSellerRequest.latitude, MainActivity.mainActivity.getSellerRequest.longitude), 15, 0, 0));
            if (!locationInited) {
                locationInited = true;
                googleMap.moveCamera(update);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // If the extra is absent, the cast gives null and reading its fields throws. The catch
            // logs this and no seller marker is drawn.
            GetSellerResponse getSellerResponse = (GetSellerResponse) getIntent().getSerializableExtra(TAG_SELLER_INFO);
            LatLng latLng = new LatLng(getSellerResponse.latitude, getSellerResponse.longitude);

            MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(getSellerResponse.name).snippet(getSellerResponse.addr);

            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon));
            Marker marker = googleMap.addMarker(markerOptions);
            // The tag carries the seller so onMarkerClick can read it back; the user marker has no
            // tag.
            marker.setTag(getSellerResponse);
        } catch (Exception ex) {
            Log.d("TAG_LOG", "GetSellerResponse err=" + ex.getMessage());
            ex.printStackTrace();
        }


    }


    /**
     * Resets locationInited so the first position centres the camera. connect is asynchronous and
     * ends in onConnected or onConnectionFailed.
     */
    private void requestLocation() {
        locationInited = false;
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();


        mGoogleApiClient.connect();
        Log.d("TAG_LOG", "requestLocation");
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
        super.onDestroy();
        mMapView.onDestroy();
        // Disconnecting ends the location updates asked through the client.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Returning false lets the map run its default click handling, such as showing the title and
     * snippet window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        GetSellerResponse getSellerResponse = null;

        try {
            getSellerResponse = (GetSellerResponse) marker.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != getSellerResponse) {
            Log.d("TAG_LOG", "getSellerResponse ==" + new Gson().toJson(getSellerResponse));
        }
        return false;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
        }
    }
}
