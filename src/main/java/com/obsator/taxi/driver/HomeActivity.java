/*
 * Runs the driver's main screen: a map centred on the last location stored in the local database,
 * a navigation drawer, a button that switches incoming orders on or off with the server, and
 * dialogs that present incoming and queued orders. Orders arrive as an "order" broadcast and
 * appear in a dialog with a ringing sound and an eleven-second countdown. Accepting sends the
 * order to the server through acceptOrder, and a confirmed order is saved through StateManager and
 * handed to RideActivity. Receivers for order, location, expiry and connection broadcasts exist
 * only between onResume and onPause. Flags kept in SQLiteHandler ("blockorder", "incoming",
 * "home") and the static posisi field are the state shared with other components.
 */
package com.obsator.taxi.driver;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsator.taxi.driver.adapter.DrawerAdapter;
import com.obsator.taxi.driver.adapter.OrderAdapter;
import com.obsator.taxi.driver.api.APIInterface;
import com.obsator.taxi.driver.api.RestClient;
import com.obsator.taxi.driver.db.SQLiteHandler;
import com.obsator.taxi.driver.db.SessionManager;
import com.obsator.taxi.driver.db.StateManager;
import com.obsator.taxi.driver.helper.AddressAutoComplete;
import com.obsator.taxi.driver.helper.ExpannedListView;
import com.obsator.taxi.driver.helper.Loading;
import com.obsator.taxi.driver.obj.CostumerData;
import com.obsator.taxi.driver.obj.DeviceLocation;
import com.obsator.taxi.driver.obj.DrawerItem;
import com.obsator.taxi.driver.obj.DriverJob;
import com.obsator.taxi.driver.service.LocationService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback so the map is drawn only after getMapAsync in onCreate delivers
 * it; until then googleMap is null, and getMyLoc, which dereferences it, must not run.
 */
public class HomeActivity extends AppCompatActivity implements OnMapReadyCallback{

    private ActionBarDrawerToggle drawerToggle;
    private ListView mDrawerList;
    private DrawerLayout mDrawer;
    private DrawerAdapter adapter_drawer;
    /**
     * Set when the GPS dialog sends the user to the system location settings; onResume checks it
     * to redraw the map once at the default zoom, then clears it so later resumes skip the redraw.
     */
    private Boolean fromGps =false;
    private Toolbar toolbar;
    private CircleImageView user_avatar;
    private TextView user_nama, txtKota,txtAlamat,btnAccept;
    private ArrayList<DrawerItem> drawerMenus = new ArrayList<DrawerItem>();
    private Location myLocation;
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    private ImageView btnGo;
    private String latDestination = "0", lngDestination = "0";
    private LocationManager locationManager;
    private String provider;
    /**
     * Zoom used for the next camera move: 15 on a first or forced refresh, otherwise the map's
     * current zoom, so that periodic location updates keep whatever zoom the driver chose.
     */
    private float zoomHistory;
    private Button btnTogleOrder;
    private AddressAutoComplete inputDestination;
    private DeviceLocation deviceLocation;
    private SQLiteHandler db;
    private SessionManager session;
    private StateManager state;
    /**
     * dialog2ada becomes true the first time the pending-order dialog is shown, which lets onPause
     * skip dialog2 while it is still null; avatarReady becomes true once the drawer header views
     * are bound, so displayPhoto can touch them.
     */
    private Boolean dialog2ada = false, avatarReady = false;
    /**
     * One progress dialog shared by disableOrder, enableOrder, logout and acceptOrder; each shows
     * it before its request and dismisses it in every response and failure branch.
     */
    private  Loading loading  = new Loading(this);
    private ArrayList<CostumerData> datas = new ArrayList<CostumerData>();
    private OrderAdapter adapter_order;
    /**
     * dialog holds the single incoming-order request with its countdown; dialog2 holds the list of
     * queued orders read from the database.
     */
    private Dialog dialog,dialog2;
    private NotificationManager mNotificationManager;
    /**
     * adaOrder is set in onCreate when a trip is already active, and then the startup checkOrder
     * is skipped; checkAllowed is set back to true on every checkOrder completion, whether it
     * succeeded or failed.
     */
    private Boolean adaOrder = false, checkAllowed = true;
    private View vStatus;
    private String regId;
    Calendar cal;
    /**
     * Countdown started by hitungMundur for the request dialog; the dialog's cancel and accept
     * buttons cancel it, so it must be assigned before either button can be pressed, which holds
     * because request starts it right after showing the dialog.
     */
    private CountDownTimer timerWait;
    /**
     * Static and therefore visible to other classes; this class sets it to 0 on creation and when
     * a request is cancelled, and to 1 when a trip starts or an incoming request dialog opens.
     */
    public static int posisi = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        posisi = 0;
        cal = Calendar.getInstance();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        db = new SQLiteHandler(this);
        session = new SessionManager(this);
        state = new StateManager(this);
        regId = getRegistrationId(getApplicationContext());

        // Runs before any view is bound: a logged-out user gets a finished activity, and the
        // return keeps the rest of onCreate from touching the database user record or the layout.
        if (!session.isLoggedIn()) {
            finish();
            return;
        }
        // With a trip already in progress, RideActivity is opened on top, but this screen is still
        // built underneath so that it is ready when the ride screen closes.
        if(state.isOtwActive()){
            adaOrder = true;
            posisi = 1;
            startActivity( new Intent(HomeActivity.this, RideActivity.class));
        }

        txtAlamat = (TextView) findViewById(R.id.txt_alamat);
        txtKota = (TextView) findViewById(R.id.txt_kota);
        btnTogleOrder = (Button)findViewById(R.id.btn_order);
        vStatus = findViewById(R.id.status);
        // Alpha goes from 1 to 0 over 1000 ms, then reverses, repeating forever, so the status dot
        // pulses; mStatusReceiver only swaps its colour.
        Animation mAnimation = new AlphaAnimation(1, 0);
        mAnimation.setDuration(1000);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        vStatus.startAnimation(mAnimation);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        View viewActionBar = getLayoutInflater().inflate(R.layout.toolbar_layout, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.MATCH_PARENT,Gravity.CENTER);
        // The order of these three items must match the switch in the item click listener below,
        // where the header takes position 0 and these items take positions 1, 2 and 3.
        drawerMenus.add(new DrawerItem(R.drawable.ic_profil_48dp,getResources().getString(R.string.m_profile)));
        drawerMenus.add(new DrawerItem(R.drawable.ic_history,getResources().getString(R.string.m_history)));
        drawerMenus.add(new DrawerItem(R.drawable.ic_logout_48dp,getResources().getString(R.string.m_logout)));
        adapter_drawer = new DrawerAdapter(this,drawerMenus);

        getSupportActionBar().setCustomView(viewActionBar, params);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        LayoutInflater inflater = getLayoutInflater();
        View header = inflater.inflate(R.layout.header_navigation, mDrawerList, false);
        // Added as a non-selectable header, so it occupies list position 0 and shifts each drawer
        // item down by one.
        mDrawerList.addHeaderView(header, null, false);
        btnGo = (ImageView) findViewById(R.id.icon_go);
        user_avatar =  (CircleImageView) header.findViewById(R.id.avatar);
        user_nama = (TextView) header.findViewById(R.id.nama);
        user_nama.setText(db.getUserDetails().getFullName());
        user_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
                if (mDrawer.isDrawerOpen(Gravity.LEFT)) {
                    mDrawer.closeDrawer(Gravity.LEFT);
                }
            }
        });

        avatarReady = true;

        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator( R.drawable.ic_drawer);
        ab.setDisplayHomeAsUpEnabled(true);

        mDrawerList.setAdapter(adapter_drawer);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header as 0: 1 opens the profile, 2 the history, 3 logs out;
                // a click on the header itself falls to default. The drawer is closed after any
                // click.
                switch (position){
                    case 1:
                        openProfile();
                        break;
                    case 2:
                        openHistory();
                        break;
                    case 3:
                        logout();
                        break;
                    default:
                        break;
                }
                if (mDrawer.isDrawerOpen(Gravity.LEFT)) {
                    mDrawer.closeDrawer(Gravity.LEFT);
                }
            }
        });

        // The button label always shows the opposite action of the stored "blockorder" flag:
        // blocked shows the allow text, otherwise the reject text.
        if(db.getState("blockorder")){
            btnTogleOrder.setText(getResources().getString(R.string.allow_order));
        }else{
            btnTogleOrder.setText(getResources().getString(R.string.reject_order));
        }
        btnTogleOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocked orders are re-enabled at once, while blocking first asks for
                // confirmation through showRejectDialog.
                if(db.getState("blockorder")){
                    enableOrder();
                }else{
                    showRejectDialog();
                }
            }
        });

        // The location service is started before the map is requested; getMyLoc reads only the
        // location rows it stores in the database, and locationReceiver redraws on its
        // "locationhome" broadcasts.
        startService(new Intent(this, LocationService.class));
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


        // With no active trip, the server is asked whether this driver still has an order in
        // progress, so a trip left open can be resumed.
        if(!adaOrder) {
            checkOrder();
        }
    }

    /**
     * Returns the stored registration ID, or an empty string when none is stored or when the saved
     * app version differs from the installed versionCode.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            registrationId = "";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
            // A missing "appVersion" entry reads as Integer.MIN_VALUE, which will not match a real
            // versionCode, so a stored ID with no saved version is also discarded.
            int currentVersion = getAppVersion(getApplicationContext());
            if (registeredVersion != currentVersion) {
                registrationId = "";
            }
        }
        return registrationId;
    }
    /**
     * Reads the private preferences file named after SplashActivity's simple class name; the
     * registration ID and app version have to be written to that same file to be found here.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(SplashActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
    /**
     * Looks up the installed package's versionCode; since the app asks about its own package name,
     * a lookup failure is rethrown as an unchecked exception instead of being returned.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Paket versiyonu bulunamad: " + e);
        }
    }

    /**
     * Confirmation is required before blocking orders: only YES leads to disableOrder, CANCEL just
     * closes, and the dialog cannot be dismissed by tapping outside or pressing back.
     */
    private void showRejectDialog(){
        AlertDialog dialog;
        dialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.dialog_block_order))
                        // a positive button
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        disableOrder();
                    }
                })
                        // a negative button
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
        // show it
        dialog.show();
    }

    /**
     * Sends the same logout request as logout(), but on api_status 1 only sets the "blockorder"
     * flag and relabels the button; the local user and session are kept.
     */
    private void disableOrder(){
        loading.showLoading("Processing...");
        APIInterface service = RestClient.getClient();
        Call<ResponseBody> call = service.logout(db.getUserID());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("TAKSI","status code: "+response.code());

                if(response.isSuccessful()) {
                    // The progress dialog is dismissed before the body is read, so a parse failure
                    // below still leaves the screen usable, with a network-problem toast.
                    loading.dismissDialog();

                    String respon;
                    try {
                        respon = response.body().string();
                        Log.d("TAKSI","response: "+respon);

                        JSONObject json = new JSONObject(respon);
                        int api_status = json.getInt("api_status");
                        String api_message = json.getString("api_message");

                        // Only status 1 changes state; status 0 shows the server's message, and
                        // any other status value leaves everything unchanged and shows nothing.
                        if(api_status == 1){
                            db.setState("blockorder",true);
                            btnTogleOrder.setText(getResources().getString(R.string.allow_order));
                        }else if(api_status == 0){
                            Toast.makeText(getApplication(), api_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Log.d("TAKSI","error");
                    Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                    loading.dismissDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("TAKSI","failure: "+t.getLocalizedMessage());
                Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                loading.dismissDialog();
            }
        });
    }

    /**
     * Re-enables orders by sending a login request with the stored email, the registration ID and
     * the stored password; on api_status 1 the "blockorder" flag is cleared and the button shows
     * the reject action again.
     */
    public void enableOrder(){
        loading.showLoading("Processing...");
        APIInterface service = RestClient.getClient();
        Call<ResponseBody> call = service.loginUser(db.getUserDetails().getEmail(),regId,"14",db.getUserDetails().getPassword());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("TAKSI","status code: "+response.code());

                if(response.isSuccessful()) {
                    loading.dismissDialog();

                    String respon;
                    try {
                        respon = response.body().string();
                        Log.d("TAKSI","response: "+respon);

                        JSONObject json = new JSONObject(respon);
                        int api_status = json.getInt("api_status");

                        // Unlike disableOrder, status 0 shows the generic network-problem text
                        // rather than the server's api_message.
                        if(api_status == 1){
                            db.setState("blockorder",false);
                            btnTogleOrder.setText(getResources().getString(R.string.reject_order));
                        }else if(api_status == 0){
                            Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Log.d("TAKSI","error");
                    Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                    loading.dismissDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("TAKSI","failure: "+t.getLocalizedMessage());
                Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                loading.dismissDialog();
            }
        });
    }

    /**
     * Shows the queued orders from the database in a non-cancelable dialog and sets "incoming" to
     * true; choosing an order or cancelling sets it back to false.
     */
    private void showPendingOrder(final ArrayList<CostumerData> datas){
        db.setState("incoming", true);
        adapter_order = new OrderAdapter(this, datas);
        dialog2 = new Dialog(this,R.style.PickOrder);
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setContentView(R.layout.dialog_pending_request);
        dialog2.setCancelable(false);

        TextView btnCancel = (TextView)dialog2.findViewById(R.id.btn_cancel);
        ExpannedListView listOrder =(ExpannedListView) dialog2.findViewById(R.id.list_order);
        // Only lists of fewer than four orders call setExpanded(true); with four or more the list
        // keeps its default sizing.
        if(datas.size()<4) {
            listOrder.setExpanded(true);
        }
        listOrder.setAdapter(adapter_order);

        listOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so the click position indexes the list passed in
                // directly.
                CostumerData data = datas.get(position);
                dialog2.dismiss();
                // The chosen order is deleted before acceptOrder runs, so if the server answers
                // status 0 and the queue is reopened from db.getOrder(), this order is not offered
                // again.
                db.deleteOrderItem(data.getId_orders());
                acceptOrder(data.getFull_name(),data.getPhone(),data.getLocation_detail(),data.getDlocation_detail(),
                        data.getId_customers(),data.getLatitude(),data.getLongitude(),data.getDlatitude(),data.getDlongitude(),
                        data.getDist(),data.getPrice(),data.getId_orders(),data.getPhoto());
                db.setState("incoming", false);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the whole queue, not just the visible entries, so onResume will
                // not show these orders again.
                db.deleteOrder();
                dialog2.dismiss();
                db.setState("incoming", false);
            }
        });

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The dialog is 30 px narrower than the screen; for example, a 1080 px wide display gives
        // a 1050 px dialog.
        int width = size.x;
        width = width-30;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog2.getWindow().getAttributes());
        lp.width = width;
        dialog2.getWindow().setAttributes(lp);

        // dialog2 is a new Dialog on every call, so this check is always true here; dialog2ada
        // records that a dialog now exists for onPause.
        if(!dialog2.isShowing()){
            dialog2.show();
            dialog2ada = true;
        }

    }

    /**
     * On api_status 1 the local user rows are deleted and the session flag cleared before the
     * activity finishes and AuthActivity opens, so onCreate would reject a return to this screen.
     */
    private void logout(){
        loading.showLoading("Loging out...");
        APIInterface service = RestClient.getClient();
        Call<ResponseBody> call = service.logout(db.getUserID());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("TAKSI","status code: "+response.code());

                if(response.isSuccessful()) {
                    loading.dismissDialog();

                    String respon;
                    try {
                        respon = response.body().string();
                        Log.d("TAKSI","response: "+respon);

                        JSONObject json = new JSONObject(respon);
                        int api_status = json.getInt("api_status");
                        String api_message = json.getString("api_message");

                        if(api_status == 1){
                            db.deleteUsers();
                            session.setLogin(false);
                            finish();
                            startActivity( new Intent(HomeActivity.this, AuthActivity.class));
                        }else if(api_status == 0){
                            Toast.makeText(getApplication(), api_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Log.d("TAKSI","error");
                    Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                    loading.dismissDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("TAKSI","failure: "+t.getLocalizedMessage());
                Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                loading.dismissDialog();
            }
        });
    }

    private void openProfile(){
        startActivity( new Intent(HomeActivity.this, ProfileActivity.class));
    }
    private void openHistory(){
        startActivity( new Intent(HomeActivity.this, HistoryActivity.class));
    }

    /**
     * Cannot be dismissed without pressing OK; OK sets fromGps first, so the return from the
     * settings screen triggers a fresh map redraw in onResume.
     */
    private void showDialogEnableGPS(){
        AlertDialog dialog;
        dialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.dialog_gps_mess))
                        // a positive button
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        fromGps =true;
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
        // show it
        dialog.show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the map for getMyLoc and the receivers, hides the built-in my-location button and
        // draws at the default zoom.
        this.googleMap = googleMap;
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        getMyLoc(true);
        Toast.makeText(this, "Waiting your location...", Toast.LENGTH_SHORT).show();

        // The refresh button is wired only here, after the map exists, because its getMyLoc call
        // needs googleMap.
        btnGo.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyLoc(true);
                Toast.makeText(HomeActivity.this, "Refreshing your location...", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Draws the driver's marker from the location stored in the database, not from a live fix;
     * with first false the current zoom is kept. Needs googleMap to be non-null.
     */
    public void getMyLoc(Boolean first){
        if(first){
            zoomHistory = 15;
        }else {
            zoomHistory = googleMap.getCameraPosition().zoom;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Boolean statusgps1 = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Boolean statusgps2 = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // The prompt to enable GPS does not stop the method; a previously stored location is still
        // drawn below.
        if (!statusgps1 && !statusgps2)
        {
            showDialogEnableGPS();
        }
        // With no stored location row, nothing is drawn and the address labels keep their previous
        // text.
        if(db.getDeviceLocationCount()>0) {
            Log.d("TAKSI","LOCATION UPDATED");
            deviceLocation =db.getDeviceLocation();
            // Clearing first keeps a single marker; every other marker on the map is removed as
            // well.
            googleMap.clear();
            googleMap.addMarker(new MarkerOptions().title(getResources().getString(R.string.your_location))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_taxi_48dp))
                    .position(new LatLng(Double.parseDouble(deviceLocation.getLat()), Double.parseDouble(deviceLocation.getLng()))));
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(Double.parseDouble(deviceLocation.getLat()), Double.parseDouble(deviceLocation.getLng())))      // Sets the center of the map to location user
                    .zoom(zoomHistory)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            // A 100 ms camera animation; both callbacks are empty, so nothing waits for it to
            // finish or be cancelled.
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 100, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
            // The two address lines are joined with ", " from the stored location's address parts.
            txtAlamat.setText(deviceLocation.getJalan()+", "+deviceLocation.getKecamatan());
            txtKota.setText(deviceLocation.getKabupaten()+", "+deviceLocation.getProvinsi());

        }

    }

    /**
     * Refreshes the header name and avatar from the stored user record on each resume, so profile
     * changes made elsewhere appear here; an empty photo URL leaves the current image unchanged.
     */
    public void displayPhoto(){
        if(avatarReady) {
            user_nama.setText(db.getUserDetails().getFullName());
            String urlPhoto = db.getUserDetails().getPhoto();
            if (!urlPhoto.isEmpty()) {
                Picasso.with(this).load(urlPhoto).placeholder(R.drawable.default_avatar_circle).into(user_avatar, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("TAKSI","RESUME");
        db.setState("home", true);
        // Each receiver registered here must be unregistered in onPause; unregistering one that
        // was never registered throws, so the two lists must stay in step.
        registerReceiver(mMessageReceiver, new IntentFilter("order"));
        registerReceiver(locationReceiver, new IntentFilter("locationhome"));
        registerReceiver(expiredReceiver, new IntentFilter("expiredorder"));
        registerReceiver(mStatusReceiver,new IntentFilter("statusconn"));

        if (fromGps){
            Log.e("TAKSI","RESUME FROM GPS");
            getMyLoc(true);
            fromGps = false;
        }
        displayPhoto();
       // Orders queued while the screen was away are shown on return, and all of this app's
       // notifications are cleared because the list now shows them.
       if (db.getRowOrderCount()>0){
             showPendingOrder(db.getOrder());
             mNotificationManager =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
             mNotificationManager.cancelAll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // dialog2ada guards against dialog2 still being null when no pending list has ever been
        // shown.
        if(dialog2ada && dialog2.isShowing()){
            dialog2.dismiss();
        }
        db.setState("home", false);
        unregisterReceiver(mMessageReceiver);
        unregisterReceiver(locationReceiver);
        unregisterReceiver(expiredReceiver);
        unregisterReceiver(mStatusReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home icon opens the drawer; the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            mDrawer.openDrawer(Gravity.LEFT);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Jika drawer terbuka, tutup dlu drawernya
        if (mDrawer.isDrawerOpen(Gravity.LEFT)) {
            mDrawer.closeDrawer(Gravity.LEFT);
            Log.e("TAKSI","BACK DRAWER");
        } else {
            super.onBackPressed();
            Log.e("TAKSI","BACK NORMAL");
        }
    }

    /**
     * Sends the acceptance to the server. Status 1 moves to the ride through terimaOrder, status 0
     * shows the server's message and reopens any queued orders, and any failure runs checkOrder so
     * a trip the server did record is still picked up.
     */
    private void acceptOrder(final String fullname, final String phone,final  String locdetail, final String dlocdetail,
                             final String idcustomer,final  String latitude,final  String longitude,final  String dlatitude,
                             final String dlongitude,final  String dist,final  String price,final  String idorder, final String photo){

        loading.showLoading("Accepting Order...");
        APIInterface service = RestClient.getClient();
        // The server call needs only the order, driver and customer IDs; the other parameters are
        // kept for terimaOrder once the server confirms.
        Call<ResponseBody> call = service.acceptOrder(idorder,db.getUserID(),idcustomer);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                Log.d("TAKSI","status code: "+response.code());

                if(response.isSuccessful()) {
                    loading.dismissDialog();

                    String respon;
                    try {
                        respon = response.body().string();
                        Log.d("TAKSI","response: "+respon);

                        JSONObject json = new JSONObject(respon);
                        int api_status = json.getInt("api_status");
                        String api_message = json.getString("api_message");

                        if(api_status == 1){
                            Toast.makeText(getApplication(), api_message, Toast.LENGTH_SHORT).show();
                            terimaOrder(fullname,phone,locdetail,dlocdetail,idcustomer,latitude,longitude,dlatitude,dlongitude,dist,price,idorder,photo);
                        }else if(api_status == 0){
                            Toast.makeText(getApplication(), api_message, Toast.LENGTH_SHORT).show();
                            if (db.getRowOrderCount()>0){
                                showPendingOrder(db.getOrder());
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed read or parse may hide an acceptance the server already stored;
                        // checkOrder asks again and opens the ride if the order is on trip.
                        checkOrder();
                        Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        checkOrder();
                        Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Log.d("TAKSI","error");
                    checkOrder();
                    Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                    loading.dismissDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("TAKSI","failure: "+t.getLocalizedMessage());
                checkOrder();
                Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                loading.dismissDialog();
            }
        });

    }

    /**
     * Saves the order as the current customer data, marks the trip active so that a later onCreate
     * goes straight to RideActivity, sets posisi to 1 and opens the ride screen.
     */
    private void terimaOrder(String fullname, String phone, String locdetail, String dlocdetail, String idcustomer,
                             String latitude, String longitude, String dlatitude, String dlongitude, String dist, String price, String idorder, String photo){
        Log.d("TAKSI","dlat: "+dlatitude);
        Log.d("TAKSI","dlng: "+dlongitude);
        CostumerData costumerData = new CostumerData(fullname,phone,locdetail,dlocdetail,idcustomer,latitude,longitude,dlatitude,dlongitude,dist,price,idorder,photo);
        state.setDataCostumer(costumerData);
        state.setOtwActive(true);
        posisi = 1;
        startActivity( new Intent(HomeActivity.this, RideActivity.class));
    }

    /**
     * Asks the server for this driver's current order. Only an item whose status is "On Trip" (any
     * letter case) opens the ride; other statuses, status 0 and parse errors change nothing on
     * screen.
     */
    public void checkOrder(){
        Log.d("TAKSI","CHECKING ORDER");
        APIInterface service = RestClient.getClient();
        Gson gson = new Gson();
        Call<ResponseBody> call = service.checkOrder(db.getUserID());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("TAKSI","status code: "+response.code());

                if(response.isSuccessful()) {
                    checkAllowed = true;
                    String respon;
                    try {
                        respon = response.body().string();
                        Log.d("TAKSI","response: "+respon);
                        JSONObject json = new JSONObject(respon);
                        int api_status= json.getInt("api_status");

                        if(api_status == 1){
                            JSONObject item = json.getJSONObject("items");
                            // The "items" object is mapped onto DriverJob with Gson, and its
                            // fields are passed to terimaOrder in the order that method expects.
                            DriverJob driverJob = gson.fromJson(item.toString(), DriverJob.class);
                            if (driverJob.getStatusOrders().equalsIgnoreCase("On Trip")){
                                terimaOrder(driverJob.getNamaCustomers(),driverJob.getTelephoneCustomers(),
                                        driverJob.getLocationDetail(),driverJob.getDLocationDetail(),driverJob.getIdCustomers(),
                                        driverJob.getLatitude(),driverJob.getLongitude(),
                                        driverJob.getDLatitude(), driverJob.getDLongitude(), driverJob.getDistanceFar(),driverJob.getPrice(),
                                        driverJob.getId(),driverJob.getPhoto());
                            }
                        }else if(api_status == 0){
                            String api_message = json.getString("api_message");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    checkAllowed = true;
                    Log.d("TAKSI","error");
                    Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                checkAllowed = true;
                Log.d("TAKSI","failure: "+t.getLocalizedMessage());
                Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows one incoming order with sound and countdown. Price and distance are shown only when a
     * destination latitude exists; accept calls acceptOrder, while cancel or the countdown's end
     * just close the dialog.
     */
    private void request(final String fullname,String address,String daddress, final String phone,final  String idorder,final  String idcustomer,
                         final String latitude,final  String longitude,final  String dlatitude,final  String dlongitude,final  String dist,final  String price, final String photo){

        // While a request is on screen, a second order broadcast is dropped, not queued.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // One decimal at most with no trailing zero: for example, dist "3.456" shows as "3.5 Km"
        // and "2.0" as "2 Km".
        final DecimalFormat formatterDist = new DecimalFormat("#.#");
        dialog = new Dialog(this,R.style.PickOrder);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_request);
        dialog.setCancelable(false);

        posisi=1;//ada inkomingorder
        // Create the custom dialog
        TextView btnCancel   = (TextView)dialog.findViewById(R.id.btn_cancel);
        btnAccept   = (TextView)dialog.findViewById(R.id.btn_accept);
        TextView txtAlamatDialog = (TextView)dialog.findViewById(R.id.txt_alamat);
        TextView txtDestination = (TextView) dialog.findViewById(R.id.txt_destination);
        TextView txtPrice = (TextView)dialog.findViewById(R.id.txt_price);
        TextView txtDistance = (TextView)dialog.findViewById(R.id.txt_dist);
        TextView txtName = (TextView)dialog.findViewById(R.id.client_name);
        CircleImageView imgAva = (CircleImageView) dialog.findViewById(R.id.img_ava);

        try {
            // A null photo makes isEmpty throw; the catch then skips the avatar and leaves the
            // placeholder drawn by the layout.
            if (!photo.isEmpty()) {
                Picasso.with(this).load(photo).placeholder(R.drawable.default_avatar_circle).into(imgAva, new com.squareup.picasso.Callback(){
                    @Override
                    public void onSuccess(){

                    }
                    @Override
                    public void onError(){

                    }
                });
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }
        txtName.setText(fullname);
        txtAlamatDialog.setText(address);
        txtDestination.setText(daddress);
        // A missing destination address shows "BIDDING" in place of the text set just above.
        if(daddress == null){
            txtDestination.setText("BIDDING");
        }
        try {
            // A destination latitude of exactly "0" shows both price and distance as undefined. A
            // null latitude, or a distance that is not a number, is caught here; in the latter
            // case the price is already set and only the distance is left unset.
            if (!dlatitude.equalsIgnoreCase("0")){
                txtPrice.setText(price);
                txtDistance.setText(formatterDist.format(Double.parseDouble(dist))+ " Km");
            }else {
                txtPrice.setText(getResources().getString(R.string.undefined));
                txtDistance.setText(getResources().getString(R.string.undefined));
            }

        } catch (NullPointerException | NumberFormatException e){
            e.printStackTrace();
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Cancelling stops the timer so its later ticks and onFinish do not run against
                // the closed dialog, and resets posisi to 0.
                timerWait.cancel();
                posisi=0;
                db.setState("incoming", false);
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local order details go straight to acceptOrder; the dialog closes at once
                // while the progress dialog covers the network call.
                acceptOrder(fullname,phone,address,daddress,idcustomer,latitude,longitude,dlatitude,dlongitude,dist,price,idorder,photo);
                dialog.dismiss();
                timerWait.cancel();
                db.setState("incoming", false);
            }
        });

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The same sizing as the pending list: 30 px narrower than the screen width.
        width = width-30;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = width;
        dialog.getWindow().setAttributes(lp);
        if(!dialog.isShowing()){
            dialog.show();
        }

        // The ring plays once, and then the countdown starts, which beeps on each tick.
        callTaxiiii();
        hitungMundur();

    }

    /**
     * Reads the order fields from the "order" broadcast extras and opens the request dialog; any
     * missing extra arrives as null.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String fullname = intent.getStringExtra("fullname");
            String phone = intent.getStringExtra("phone");
            String locdetail = intent.getStringExtra("locdetail");
            String dlocdetail = intent.getStringExtra("dlocdetail");
            String idcustomer = intent.getStringExtra("idcustomer");
            String latitude = intent.getStringExtra("latitude");
            String longitude = intent.getStringExtra("longitude");
            String dlatitude = intent.getStringExtra("dlatitude");
            String dlongitude = intent.getStringExtra("dlongitude");
            String dist = intent.getStringExtra("dist");
            String price = intent.getStringExtra("price");
            String idorder = intent.getStringExtra("idorder");
            String photo = intent.getStringExtra("photo");

            // request takes the pickup and destination addresses as its second and third arguments
            // and the phone after them, an order that differs from acceptOrder's.
            request(fullname,locdetail,dlocdetail,phone,idorder,idcustomer,latitude,longitude,dlatitude,dlongitude,dist,price,photo);

        }
    };

    /**
     * Redraws the marker on each location broadcast while keeping the driver's current zoom; the
     * null check skips broadcasts that arrive before the map is ready.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (googleMap != null) {
                getMyLoc(false);
            }

        }
    };

    /**
     * Closes the incoming request dialog when the order expires; with no request shown yet, dialog
     * is null and nothing happens.
     */
    private BroadcastReceiver expiredReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    /**
     * Colours the pulsing status dot green or red from the "connected" extra, and a missing extra
     * counts as disconnected.
     */
    private BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean connected = intent.getBooleanExtra("connected", false);
            if (connected){
                vStatus.setBackgroundResource(R.drawable.circle_green);
            }else{
                vStatus.setBackgroundResource(R.drawable.circle_red);
            }
        }
    };

    /**
     * Shared by every sound this screen plays, so each one-shot MediaPlayer frees itself when
     * playback ends.
     */
    private MediaPlayer.OnCompletionListener releasePlayer = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    /**
     * Creates a fresh player for each ring rather than reusing one, so overlapping plays are
     * possible.
     */
    public void callTaxiiii(){
        MediaPlayer mp = MediaPlayer.create(this, R.raw.taxi);
        mp.setOnCompletionListener(releasePlayer);
        mp.start();
    }

    /**
     * Called once per countdown tick, so up to eleven short-lived players may be created for one
     * request.
     */
    public void beepCd(){
        MediaPlayer mp = MediaPlayer.create(this, R.raw.beep);
        mp.setOnCompletionListener(releasePlayer);
        mp.start();
    }

    /**
     * An 11000 ms timer ticking every 1000 ms. Each tick relabels the accept button and beeps, and
     * the finish closes the dialog and clears "incoming".
     */
    public void hitungMundur(){
        timerWait = new CountDownTimer(11000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Whole seconds left minus one: for example, 7400 ms left gives 7 - 1 = 6, so the
                // label reads 0 during the last second.
                btnAccept.setText(getResources().getString(R.string.accept_order)+"("+((millisUntilFinished / 1000)-1)+")");
                beepCd();
            }

            // Expiry only closes the dialog and clears "incoming"; posisi keeps the value 1 that
            // request set.
            public void onFinish() {
                dialog.dismiss();
                db.setState("incoming", false);
            }

        }.start();
        // "incoming" is set after the timer starts, and every path that closes the request sets it
        // back to false.
        db.setState("incoming", true);
    }
}
