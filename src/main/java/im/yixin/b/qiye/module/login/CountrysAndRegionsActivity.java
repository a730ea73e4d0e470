package im.yixin.b.qiye.module.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.content.Remote;

/**
 * 选择国家和地区；结果以 countryCode、countryName 返回给请求码 222
 */
public class CountrysAndRegionsActivity extends TActionBarActivity {

    public static final int REQUEST_CODE = 222;

    public static void start(Context context) {
        Intent intent = new Intent(context, CountrysAndRegionsActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private List<CountryNameFormatter.Country> countries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择国家和地区");
        countries = CountryNameFormatter.getCountries();
        List<String> rows = new ArrayList<String>(countries.size());
        for (CountryNameFormatter.Country c : countries) {
            rows.add(c.countryName + "  +" + c.code);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryNameFormatter.Country c = countries.get(position);
                Intent data = new Intent();
                data.putExtra("countryCode", c.code);
                data.putExtra("countryName", c.countryName);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
