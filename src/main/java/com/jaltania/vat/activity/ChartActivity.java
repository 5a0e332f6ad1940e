package com.jaltania.vat.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jaltania.vat.MainActivity;
import com.jaltania.vat.R;
import com.jaltania.vat.fragment.CurveFragment;
import com.jaltania.vat.view.CusLineView;

/**
 * Shows the seconds that CurveFragment picked; a touch on the chart selects one and shows its
 * values.
 */
public class ChartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        CusLineView chart = findViewById(R.id.chart);
        chart.setVmax(MainActivity.vMax);
        chart.setCmax(MainActivity.cMax);
        chart.setDataList(CurveFragment.charts);
    }
}
