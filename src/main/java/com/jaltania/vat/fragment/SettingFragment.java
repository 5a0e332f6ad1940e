/*
 * Shows the meter's over- and low-temperature protection limits. setOTP and setLTP store a raw
 * report and redraw, and onCreateView redraws too, so a value that arrives before the view exists
 * appears once the view is made. show converts the raw value and picks ℉ or ℃ from the
 * "tempunitIsHuaShi" flag in the shared "Datadefault" preferences.
 */
package com.jaltania.vat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltania.vat.R;

/**
 * The meter's over- and low-temperature protection values, in the unit chosen on the dashboard.
 */
public class SettingFragment extends Fragment {
    private TextView tv_otp, tv_ltp;
    /**
     * Raw values as the meter reports them, degrees Celsius + 100; 0 until one arrives.
     */
    private int otp = 0, ltp = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        tv_otp = view.findViewById(R.id.tv_otp);
        tv_ltp = view.findViewById(R.id.tv_ltp);
        refreshOTP();
        refreshLTP();
        return view;
    }

    public void setOTP(int raw) {
        otp = raw;
        refreshOTP();
    }

    public void setLTP(int raw) {
        ltp = raw;
        refreshLTP();
    }

    public void refreshOTP() {
        show(tv_otp, otp);
    }

    public void refreshLTP() {
        show(tv_ltp, ltp);
    }

    private void show(TextView tv, int raw) {
        // With no view yet, or no report yet, the text is left as it is.
        if (tv == null || raw == 0) return;
        int celsius = raw - 100;
        if (getActivity().getSharedPreferences("Datadefault", Context.MODE_PRIVATE).getBoolean("tempunitIsHuaShi", false)) {
            // A raw 160 is 60 ℃ and shows as 1.8 × 60 + 32 = 140 ℉.
            tv.setText(Math.round(1.8 * celsius + 32) + "℉");
        } else {
            tv.setText(celsius + "℃");
        }
    }
}
