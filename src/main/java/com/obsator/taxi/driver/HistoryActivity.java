/*
 * Shows the logged-in driver's past orders. onCreate binds an OrderAdapter to the datas list, then
 * loadHistory posts the stored driver id to the server's history call. On api_status 1, Gson
 * parses each JSON item into a DriverJob, which is copied into a CostumerData and appended to that
 * same list; the adapter is then told to redraw. Otherwise the server message or the
 * network-problem text is toasted.
 */
package com.obsator.taxi.driver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.obsator.taxi.driver.adapter.OrderAdapter;
import com.obsator.taxi.driver.api.APIInterface;
import com.obsator.taxi.driver.api.RestClient;
import com.obsator.taxi.driver.db.SQLiteHandler;
import com.obsator.taxi.driver.obj.CostumerData;
import com.obsator.taxi.driver.obj.DriverJob;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/** The driver's orders, as the server lists them. */
public class HistoryActivity extends AppCompatActivity {

    /**
     * Backing list shared with adapter_order: ArrayAdapter keeps this reference, so rows added
     * here appear after notifyDataSetChanged.
     */
    private ArrayList<CostumerData> datas = new ArrayList<CostumerData>();
    private OrderAdapter adapter_order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        adapter_order = new OrderAdapter(this, datas);
        ((ListView) findViewById(R.id.list_order)).setAdapter(adapter_order);
        // Runs once per creation; a recreated activity gets a new, empty list and loads again.
        loadHistory();
    }

    private void loadHistory() {
        APIInterface service = RestClient.getClient();
        final Gson gson = new Gson();
        // The id is read from the single user row that SQLiteHandler keeps from login.
        Call<ResponseBody> call = service.history(new SQLiteHandler(this).getUserID());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("TAKSI","status code: "+response.code());

                if(response.isSuccessful()) {
                    try {
                        String respon = response.body().string();
                        Log.d("TAKSI","response: "+respon);

                        JSONObject json = new JSONObject(respon);
                        if(json.getInt("api_status") == 1){
                            // Gson fills DriverJob fields by matching JSON keys to field names
                            // exactly, e.g. "nama_customers". A missing key leaves that field
                            // null, and the null then passes into CostumerData.
                            DriverJob[] jobs = gson.fromJson(json.getJSONArray("items").toString(), DriverJob[].class);
                            for (DriverJob job : jobs) {
                                // Arguments follow CostumerData's constructor order: the job's id
                                // becomes id_orders and distance_far becomes dist.
                                datas.add(new CostumerData(job.getNamaCustomers(), job.getTelephoneCustomers(),
                                        job.getLocationDetail(), job.getDLocationDetail(), job.getIdCustomers(),
                                        job.getLatitude(), job.getLongitude(), job.getDLatitude(), job.getDLongitude(),
                                        job.getDistanceFar(), job.getPrice(), job.getId(), job.getPhoto()));
                            }
                            // Without this call the ListView keeps its old row count.
                            adapter_order.notifyDataSetChanged();
                        }else{
                            Toast.makeText(getApplication(), json.getString("api_message"), Toast.LENGTH_SHORT).show();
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
            }
        });
    }
}
