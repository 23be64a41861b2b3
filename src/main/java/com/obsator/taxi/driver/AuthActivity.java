/*
 * Signs a driver in: the button sends the trimmed email, the password as typed and the saved
 * registration id to the server's login call, then reads the JSON answer. On api_status 1 the
 * returned driver is written to SQLiteHandler, the session is marked logged in and HomeActivity
 * replaces this screen. On 0 the server's message is toasted. A transport, HTTP or parse failure
 * shows the network-problem text. The Loading dialog covers the request and is closed in both
 * callbacks.
 */
package com.obsator.taxi.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obsator.taxi.driver.api.APIInterface;
import com.obsator.taxi.driver.api.RestClient;
import com.obsator.taxi.driver.db.SQLiteHandler;
import com.obsator.taxi.driver.db.SessionManager;
import com.obsator.taxi.driver.helper.Loading;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/** The login screen: the driver's email and password, checked by the server. */
public class AuthActivity extends AppCompatActivity {

    private EditText inputEmail, inputPassword;
    private SQLiteHandler db;
    private SessionManager session;
    private Loading loading = new Loading(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        db = new SQLiteHandler(this);
        session = new SessionManager(this);
        inputEmail = (EditText) findViewById(R.id.email);
        inputPassword = (EditText) findViewById(R.id.password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the email is trimmed; the password goes exactly as typed, so spaces in it
                // count.
                login(inputEmail.getText().toString().trim(), inputPassword.getText().toString());
            }
        });
    }

    private void login(final String email, final String password) {
        loading.showLoading("Loging in...");
        // The registration id comes from the preferences file named after SplashActivity, under
        // "registration_id"; if nothing was saved there, the default is sent.
        String regId = getSharedPreferences(SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE)
                .getString("registration_id", "");
        APIInterface service = RestClient.getClient();
        Call<ResponseBody> call = service.loginUser(email, regId, "14", password);
        // enqueue runs the request off the main thread. RestClient's callback executor posts the
        // answer back to the main looper, so the toasts and startActivity below run on the UI
        // thread.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("TAKSI","status code: "+response.code());
                // Closed before any parsing, so the dialog is gone whichever branch follows.
                loading.dismissDialog();

                if(response.isSuccessful()) {
                    try {
                        String respon = response.body().string();
                        Log.d("TAKSI","response: "+respon);

                        JSONObject json = new JSONObject(respon);
                        int api_status = json.getInt("api_status");
                        String api_message = json.getString("api_message");

                        // An api_status other than 1 or 0 matches neither branch, and nothing
                        // further happens.
                        if(api_status == 1){
                            JSONObject driver = json.getJSONObject("items");
                            // addUser replaces any earlier driver row. The password stored is the
                            // one typed here, not a server field.
                            db.addUser(driver.getString("id"), driver.getString("full_name"), driver.getString("email"),
                                    password, driver.getString("photo"));
                            session.setLogin(true);
                            startActivity(new Intent(AuthActivity.this, HomeActivity.class));
                            // finish() takes the login screen off the back stack, so Back from
                            // HomeActivity doesn't return here.
                            finish();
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
                    Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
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
}
