/*
 * Shows one device's live readings on a single screen and turns taps on that screen into device
 * commands. MainActivity, or whatever holds this fragment, pushes raw integer readings through the
 * set methods, or one comma-separated record through initMain, and each is scaled, formatted and
 * drawn into the text views, dials and bars. Dialog confirmations build a Command, send its bytes
 * through MainActivity.sendData and, for stored settings, send a read-back query 200 ms later. The
 * static direction flags, the last readings and MainActivity's static maxima vMax, cMax and ahMax
 * are shared by these paths, and the curve at fragmentList index 1 and the settings page at index
 * 2 are updated from here. onCreateView must have run before any set method, because every view
 * field is filled there.
 */
package com.jaltania.vat.fragment;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.jaygoo.widget.RangeSeekBar;
import com.jaltania.vat.MainActivity;
import com.jaltania.vat.R;
import com.jaltania.vat.util.BCDUtil;
import com.jaltania.vat.util.Command;
import com.jaltania.vat.view.CircleView;
import com.jaltania.vat.view.CurrentView;
import com.jaltania.vat.view.RoundLineView;
import com.jaltania.vat.view.VolView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Holds references to every view it updates, so all public set methods assume the layout is
 * inflated and still attached to a MainActivity, which many handlers cast getActivity() to.
 */
public class MainFragment extends Fragment {

    private View mainView;
    private CircleView circleViewV;
    public VolView vv;
    private CircleView circleViewA;
    public CurrentView cv;
    private RoundLineView roundLineView1;
    private RoundLineView roundLineView2;
    private RoundLineView roundLineView3;
    private TextView tv_status;
    private TextView tv_address;
    private TextView tv_vol;
    private TextView tv_cur;
    private TextView tv_power;
    private TextView tv_kwh;
    private TextView tv_remainCap;
    private TextView tv_chargeCap;
    private TextView tv_batteryLife;
    private TextView tv_resistence;
    private TextView tv_internalTemp;
    private TextView tv_externalTemp;
    private TextView tv_runtime;
    private TextView tv_relay;
    private TextView tv_syrlpercent;
    private TextView tv_yusheng;
    private View v_elecratio;
    private ImageButton ib_reset;
    private TextView tv_cleardata;
    /**
     * gifDrawable follows the current direction in setDirection, while giff, gifsd and gifc run
     * only while the last raw current is above zero.
     */
    private GifDrawable gifDrawable, giff, gifsd, gifc;
    /**
     * Last raw readings in 0.01 V and 0.01 A, kept so refreshVol, refreshCur and setDirection can
     * redraw without new data.
     */
    private int lastCur = 0, lastVol = 0;
    /**
     * Set true by the first setSettingVol and setSettingCur calls, and nothing here sets them back
     * to false; setRunTime feeds the curve only once both are true.
     */
    private boolean volReceived = false, curReceived = false;
    /**
     * Last calibration values passed to setUfine, setIfine and setTfine; each calibration dialog
     * opens with its label and slider at these values, 0 until a setter runs.
     */
    private int Ufine = 0, Ifine = 0, Tfine = 0;
    /**
     * Raw external temperature from the last setTemp call; 0 means none yet, and the unit dialog
     * then skips the redraw.
     */
    private int lastTemp=0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The direction flags are static and outlive the fragment, so they are reset here and a
        // new view starts as positive with no direction known. iiDirection stays -1 until
        // setDirection runs, which keeps setRunTime from feeding the curve.
        idirection = true;
        iiDirection = -1;
        // The view is inflated before initView and the event setup, since they all look views up
        // in mainView.
        mainView = inflater.inflate(R.layout.fragment_main, container, false);
        initView();
        initEvents();
        initEvents2();
        initOrientation();
        return mainView;
    }

    /**
     * Gives both blank spacers the same layout weight, 200 in portrait and 2 in any other
     * orientation, so the space they take depends on the weights of the other children in the same
     * row.
     */
    public void initOrientation() {
        // Any orientation other than portrait, including undefined, takes the landscape branch.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("dong", "ORIENTATION_PORTRAIT");
            View left = mainView.findViewById(R.id.v_blank_1);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) left.getLayoutParams();
            llp.weight = 200;
            left.setLayoutParams(llp);
            View right = mainView.findViewById(R.id.v_blank_2);
            LinearLayout.LayoutParams llp2 = (LinearLayout.LayoutParams) right.getLayoutParams();
            llp2.weight = 200;
            right.setLayoutParams(llp2);
        } else {
            Log.d("dong", "ORIENTATION_LANDSCAPE");
            View left = mainView.findViewById(R.id.v_blank_1);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) left.getLayoutParams();
            llp.weight = 2;
            left.setLayoutParams(llp);
            View right = mainView.findViewById(R.id.v_blank_2);
            LinearLayout.LayoutParams llp2 = (LinearLayout.LayoutParams) right.getLayoutParams();
            llp2.weight = 2;
            right.setLayoutParams(llp2);
        }
    }


    /**
     * Looks up and caches every view used by the set methods, colours the two dials and three ring
     * lines, and swaps two button images when the language string resource reads "English".
     */
    private void initView() {
        GifImageView gif = mainView.findViewById(R.id.gif);
        // Each view's drawable must be a GifDrawable or the cast throws. All four start stopped,
        // and setDirection and setSettingCur start them.
        gifDrawable = (GifDrawable) gif.getDrawable();
        gifDrawable.stop();

        GifImageView giff2 = mainView.findViewById(R.id.giff);
        giff = (GifDrawable) giff2.getDrawable();
        giff.stop();

        GifImageView gifsd2 = mainView.findViewById(R.id.gifsd);
        gifsd = (GifDrawable) gifsd2.getDrawable();
        gifsd.stop();

        GifImageView gifc2 = mainView.findViewById(R.id.gifc);
        gifc = (GifDrawable) gifc2.getDrawable();
        gifc.stop();


        // Views not found in the layout stay null here, and the first set method that touches them
        // would throw.
        tv_status = mainView.findViewById(R.id.tv_status);
        circleViewV = mainView.findViewById(R.id.circle_v);
        circleViewV.setGradientColor(Color.parseColor("#048488"));
        vv = mainView.findViewById(R.id.vv);

        cv = mainView.findViewById(R.id.cv);

        circleViewA = mainView.findViewById(R.id.circle_a);
        circleViewA.setGradientColor(Color.parseColor("#15821f"));
        ib_reset = mainView.findViewById(R.id.ib_cur_reset);
        roundLineView1 = mainView.findViewById(R.id.roundlineview_1);
        roundLineView1.setChColor(Color.parseColor("#048488"));
        roundLineView2 = mainView.findViewById(R.id.roundlineview_2);
        roundLineView2.setChColor(Color.parseColor("#bab784"));
        roundLineView3 = mainView.findViewById(R.id.roundlineview_3);
        roundLineView3.setChColor(Color.parseColor("#444f85"));
        tv_address = mainView.findViewById(R.id.tv_main_address);
        tv_vol = mainView.findViewById(R.id.tv_vol);
        tv_cur = mainView.findViewById(R.id.tv_cur);
        tv_power = mainView.findViewById(R.id.tv_power);
        tv_kwh = mainView.findViewById(R.id.tv_kwh);
        tv_remainCap = mainView.findViewById(R.id.tv_remaincap);
        tv_yusheng = mainView.findViewById(R.id.tv_yusheng);
        tv_chargeCap = mainView.findViewById(R.id.tv_chagecap);
        tv_batteryLife = mainView.findViewById(R.id.tv_batterylife);
        tv_resistence = mainView.findViewById(R.id.tv_resistence);
        tv_internalTemp = mainView.findViewById(R.id.tv_internaltemp);
        tv_externalTemp = mainView.findViewById(R.id.tv_externaltemp);
        tv_runtime = mainView.findViewById(R.id.tv_runtime);
        tv_relay = mainView.findViewById(R.id.tv_relay);
        tv_syrlpercent = mainView.findViewById(R.id.tv_syrlpercent);
        tv_cleardata = mainView.findViewById(R.id.tv_cleardata);
        v_elecratio = mainView.findViewById(R.id.v_elecratio);
        // Only the exact resource text "English" switches the two images; any other language keeps
        // the layout's own images.
        if (getResources().getString(R.string.language).equals("English")) {
            tv_cleardata.setBackgroundResource(R.mipmap.clearenglish);
            ib_reset.setBackgroundResource(R.mipmap.currentclearenglish);
        }
    }

    /**
     * Registers every tap handler on the screen. Each confirm button either changes a display
     * range locally and stores it, or sends a Command through BCDUtil.getCommandBytes and
     * MainActivity.sendData.
     */
    public void initEvents() {
        vv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The voltage range dialog opens only after vMax has been set above zero, since
                // the slider range is 0 to vMax.
                if (MainActivity.vMax > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getResources().getString(R.string.input) + " " + getResources().getString(R.string.vrange));
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_timerange, null);
                    RangeSeekBar sb = view.findViewById(R.id.sb_range_3);
                    sb.getLeftSeekBar().setIndicatorShowMode(3);
                    sb.setRange(0, MainActivity.vMax);
                    sb.setProgress(0, MainActivity.vMax);
                    sb.setIndicatorTextDecimalFormat("0");
                    sb.setTickMarkTextArray(new String[]{"0", new DecimalFormat("0").format(MainActivity.vMax)});
                    builder.setView(view);
                    builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both thumbs give float progress, which is rounded to whole volts;
                            // with a range of 0 to 60, thumbs at 12.4 and 48.6 give l = 12 and r =
                            // 49.
                            int l = Math.round(sb.getLeftSeekBar().getProgress());
                            int r = Math.round(sb.getRightSeekBar().getProgress());
                            vv.setMaxShowVol(r);
                            vv.setMinShowVol(l);
                            vv.invalidate();
                            //记录到缓存
                            SharedPreferences preferences = getActivity().getSharedPreferences("Datadefault",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            // Keys are prefixed with the connected device's name, so each device
                            // keeps its own display range; mDevice must be non-null here.
                            editor.putInt(((MainActivity) getActivity()).mDevice.getName() + "maxshowv", r);
                            editor.putInt(((MainActivity) getActivity()).mDevice.getName() + "minshowv", l);
                            editor.commit();
                            ((CurveFragment) ((MainActivity) getActivity()).fragmentList.get(1)).setMaxShowV(l, r);
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                    builder.create().show();
                }
            }
        });

        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The maximum-current dialog opens only when cMax is above zero.
                if (MainActivity.cMax > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getResources().getString(R.string.input) + " " + getResources().getString(R.string.cmax) + "(>=0.1A)");
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edittext, null);
                    final EditText editText = view.findViewById(R.id.edit_num);
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    final TextView tv_unit = view.findViewById(R.id.tv_unit);
                    tv_unit.setText("A");
                    builder.setView(view);
                    builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String text = editText.getText().toString();
                            try {
                                // Input such as "2.5" parses to 2.5; text that is not a number
                                // lands in the catch and shows the error toast.
                                double v = Double.parseDouble(text);
                                // Zero or negative input closes the dialog with no change and no
                                // toast, while a positive value below 0.1 is raised to 0.1, so
                                // 0.05 becomes 0.1.
                                if (v <= 0) return;
                                if (v<0.1) v=0.1;
                                cv.setMaxShowCur(v);
                                cv.invalidate();
                                //记录到缓存
                                SharedPreferences preferences = getActivity().getSharedPreferences("Datadefault",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                // The value is stored as text under the bare device name, for
                                // example "2.5", separate from the voltage range keys.
                                editor.putString(((MainActivity) getActivity()).mDevice.getName(), v + "");
                                editor.commit();
                                ((CurveFragment) ((MainActivity) getActivity()).fragmentList.get(1)).setMaxShowC2(v);
                            } catch (Exception e) {
                                // Any failure in parsing, storing or forwarding ends here and only
                                // shows the generic wrong-input toast.
                                e.printStackTrace();
                                Toast.makeText(getContext(), getResources().getString(R.string.input) + " " + getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                    builder.create().show();
                }

            }
        });

        ib_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空当前电流
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.currentclear));
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing local changes here; the new current shows up only when the
                        // device next reports it.
                        Command command = new Command(0x63, BCDUtil.ZERO_CURRENT);
                        ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(command));
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.create().show();
            }
        });

        tv_relay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The relay string array needs at least nine entries, since index 8 is used as the
                // gray state and index 0 as the green state.
                String[] strings = getResources().getStringArray(R.array.relay);
                // Finds which entry the label shows now; when the label text matches no entry, pos
                // is -1 and the first branch runs.
                int pos = Arrays.asList(strings).indexOf(tv_relay.getText());
                // Toggles between two states: any state other than entry 8 switches to entry 8 and
                // sends 0x63, and entry 8 switches back to entry 0 and sends 0. The label changes
                // before the device answers.
                if (pos != 8) {
                    tv_relay.setText(strings[8]);
                    tv_relay.setBackgroundResource(R.drawable.round_gray);
                    Command command = new Command(0x63, BCDUtil.RELAY);
                    ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(command));
                } else {
                    tv_relay.setText(strings[0]);
                    tv_relay.setBackgroundResource(R.drawable.round_green);
                    Command command = new Command(0x0, BCDUtil.RELAY);
                    ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(command));
                }
            }
        });

        mainView.findViewById(R.id.tv_syrl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getResources().getString(R.string.input) + " " + getResources().getString(R.string.yusheng));
                View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edittext, null);
                final EditText editText = view.findViewById(R.id.edit_num);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                builder.setView(view);
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString();
                        try {
                            // BigDecimal parses the text exactly, so "12.37" stays 12.37 with no
                            // binary rounding before scaling.
                            BigDecimal bd = new BigDecimal(text);
                            BigDecimal bd2;
                            // Negative input is clamped to 0 instead of being rejected.
                            if (bd.compareTo(new BigDecimal("0")) < 0) {
                                bd2 = new BigDecimal("0");
                            } else {
                                bd2 = bd;
                            }
                            // The value is sent in tenths with the fraction cut off: 12.37 becomes
                            // 123.7 and then 123, and 0.05 becomes 0.
                            BigDecimal amount = bd2.multiply(new BigDecimal("10"));
                            DecimalFormat df = new DecimalFormat("0");
                            df.setRoundingMode(RoundingMode.DOWN);
                            int value = Integer.parseInt(df.format(amount));//舍去小数部分
                            Command command = new Command(value, BCDUtil.PRESET);
                            ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(command));
                            // A separate thread waits 200 ms after the set command and then sends
                            // a query for the same field, so the device reports back the value it
                            // stored.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(200);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ((MainActivity) getActivity()).sendData(BCDUtil.query(BCDUtil.PRESET));
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getResources().getString(R.string.input) + " " + getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.create().show();
            }
        });

        tv_cleardata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.cleardata));
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Command command = new Command(0x0, BCDUtil.CLEAR_DATA);
                        ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(command));
                        ((CurveFragment) ((MainActivity) getActivity()).fragmentList.get(1)).clearData();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.create().show();
            }
        });

        mainView.findViewById(R.id.v_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getResources().getString(R.string.input) + " " + getResources().getString(R.string.remainpercent));
                View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edittext, null);
                final EditText editText = view.findViewById(R.id.edit_num);
                // The input type allows digits only, with no sign or decimal point; anything that
                // does not parse as an int shows the error toast.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                final TextView tv_unit = view.findViewById(R.id.tv_unit);
                tv_unit.setText("%");
                builder.setView(view);
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString();
                        try {
                            Integer percent = Integer.parseInt(text);
                            // The percentage is clamped to 0 to 100, so 150 becomes 100 and -5
                            // becomes 0.
                            if (percent < 0) {
                                percent = 0;
                            } else if (percent > 100) {
                                percent = 100;
                            }
                            // The value sent is ahMax times the percent times 10, cut to an
                            // integer; with ahMax 100 and 55%, that is 100 × 550 = 55000.
                            BigDecimal amount = new BigDecimal(MainActivity.ahMax).multiply(new BigDecimal(percent * 10));
                            DecimalFormat df = new DecimalFormat("0");
                            df.setRoundingMode(RoundingMode.DOWN);
                            int value = Integer.parseInt(df.format(amount));//舍去小数部分
                            Command command = new Command(value, BCDUtil.REMAIN);
                            ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(command));
                            // As with the preset capacity, the remaining value is queried 200 ms
                            // after being set so the screen shows what the device accepted.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(200);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ((MainActivity) getActivity()).sendData(BCDUtil.query(BCDUtil.REMAIN));
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getResources().getString(R.string.input) + " " + getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.create().show();
            }
        });

        mainView.findViewById(R.id.img_temp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getResources().getString(R.string.input) + " " + getResources().getString(R.string.tc) + "(95-105)");
                View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_seekbar, null);
                TextView tv_min = view.findViewById(R.id.tv_min);
                final SeekBar seekBar = view.findViewById(R.id.seekBar);
                TextView tv_max = view.findViewById(R.id.tv_max);
                final TextView valueTv = view.findViewById(R.id.tv_value);
                // The slider covers 95 to 105 as progress 0 to 10, so a value of 100 sits at
                // progress 5.
                tv_min.setText("95");//最小值
                tv_max.setText("105");//最大值
                valueTv.setText(Tfine + "");
                seekBar.setMax(10);//  （105-95）
                // Tfine is shifted by the 95 offset; a Tfine below 95, such as the initial 0,
                // gives a negative progress for the SeekBar to handle.
                seekBar.setProgress(Tfine - 95);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The label, not the slider, holds the value that the confirm button
                        // sends, so progress 7 shows and sends 102.
                        valueTv.setText((95 + progress) + "");//进度值+起点值
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                builder.setView(view);
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The sent value is read back from the label text; if the slider was never
                        // moved, the label still holds Tfine exactly as stored.
                        String text = valueTv.getText().toString();
                        try {
                            Integer value = Integer.parseInt(text);
                            Command command = new Command(value, BCDUtil.TEMP_FINE);
                            ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(command));
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(200);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ((MainActivity) getActivity()).sendData(BCDUtil.query(BCDUtil.TEMP_FINE));
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getResources().getString(R.string.input) + " " + getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.create().show();
            }
        });

        mainView.findViewById(R.id.ll_vol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Same slider scheme as the temperature dialog, with 80 to 120 mapped onto
                // progress 0 to 40.
                builder.setTitle(getResources().getString(R.string.input) + " " + getResources().getString(R.string.vc) + "(80-120)");
                View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_seekbar, null);
                TextView tv_min = view.findViewById(R.id.tv_min);
                final SeekBar seekBar = view.findViewById(R.id.seekBar);
                TextView tv_max = view.findViewById(R.id.tv_max);
                final TextView valueTv = view.findViewById(R.id.tv_value);
                tv_min.setText("80");//最小值
                tv_max.setText("120");//最大值
                valueTv.setText(Ufine + "");
                seekBar.setMax(40);//  （120-80）
                // Ufine 100 maps to progress 20.
                seekBar.setProgress(Ufine - 80);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        valueTv.setText((80 + progress) + "");//进度值+起点值
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                builder.setView(view);
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label text holds 80 plus the slider progress, or Ufine if the slider
                        // was never moved.
                        String text = valueTv.getText().toString();
                        try {
                            Integer value = Integer.parseInt(text);
                            Command command = new Command(value, BCDUtil.VOL_FINE);
                            ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(command));
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(200);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ((MainActivity) getActivity()).sendData(BCDUtil.query(BCDUtil.VOL_FINE));
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getResources().getString(R.string.input) + " " + getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.create().show();
            }
        });

        mainView.findViewById(R.id.ll_cur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Same slider scheme again, with 50 to 150 mapped onto progress 0 to 100.
                builder.setTitle(getResources().getString(R.string.input) + " " + getResources().getString(R.string.cc) + "(50-150)");
                View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_seekbar, null);
                TextView tv_min = view.findViewById(R.id.tv_min);
                final SeekBar seekBar = view.findViewById(R.id.seekBar);
                TextView tv_max = view.findViewById(R.id.tv_max);
                final TextView valueTv = view.findViewById(R.id.tv_value);
                tv_min.setText("50");//最小值
                tv_max.setText("150");//最大值
                valueTv.setText(Ifine + "");
                seekBar.setMax(100);//  （150-50）
                // Ifine 100 maps to progress 50.
                seekBar.setProgress(Ifine - 50);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        valueTv.setText((50 + progress) + "");//进度值+起点值
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                builder.setView(view);
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value sent is 50 plus the slider progress, or Ifine unchanged if the
                        // slider was never moved.
                        String text = valueTv.getText().toString();
                        try {
                            Integer value = Integer.parseInt(text);
                            Command command = new Command(value, BCDUtil.CUR_FINE);
                            ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(command));
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(200);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ((MainActivity) getActivity()).sendData(BCDUtil.query(BCDUtil.CUR_FINE));
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getResources().getString(R.string.input) + " " + getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.create().show();
            }
        });

    }

    //点击切换温度
    public void initEvents2(){
        // Lets the user pick Celsius or Fahrenheit for the external temperature; the choice is
        // stored as one shared boolean, not per device, and the settings page redraws its
        // temperature limits from it.
        mainView.findViewById(R.id.ll_show_external_temp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The labels are literals picked by the language resource, not string resources,
                // so only the "English" value gets English text.
                String str1 = "摄氏度", str2 = "华氏度";
                if (getResources().getString(R.string.language).equals("English")) {
                    str1 = "Celsius degree";
                    str2 = "Fahrenheit degree";
                }
                final String[] items = {str1, str2};//创建item
                AlertDialog.Builder listDialog = new AlertDialog.Builder(getActivity());
                listDialog.setTitle(getResources().getString(R.string.tempshow));
                listDialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences preferences = getActivity().getSharedPreferences("Datadefault",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // The second item, index 1, stores true for Fahrenheit; any other choice
                        // stores false.
                        editor.putBoolean("tempunitIsHuaShi", which == 1);
                        editor.commit();
                        // Redraws from the last raw reading so the unit change shows at once
                        // instead of waiting for the next temperature packet.
                        if(lastTemp!=0) setTemp(lastTemp); //根据上次通讯获取的数据，重新根据温度单位变更来显示
                        ((SettingFragment)((MainActivity)getActivity()).fragmentList.get(2)).refreshOTP();
                        ((SettingFragment)((MainActivity)getActivity()).fragmentList.get(2)).refreshLTP();
                    }
                });
                listDialog.create().show();
            }
        });
    }

    /*
     * 更改连接状态
     * */
    public void setConnect(boolean connect, String mac) {
        // The address is appended directly after the connected text with no separator; when
        // disconnected, mac is ignored.
        tv_status.setText(
                connect ?
                        (getResources().getString(R.string.connected) + mac) :
                        getResources().getString(R.string.disconnected));
    }

    /**
     * 刷新电压
     */
    public void refreshVol() {
        // Redraws from the stored reading, for example after vMax changes. Because it goes through
        // setSettingVol, this also marks the voltage as received.
        setSettingVol(lastVol);
    }

    /**
     * 刷新电流
     */
    public void refreshCur() {
        // Goes through setSettingCur, so it also marks current as received and restarts or stops
        // the flow animations from lastCur.
        setSettingCur(lastCur);
    }

    //vol的单位是0.01v，() / 100就变成v
    public void setSettingVol(int vol) {
        // The raw value is kept before any formatting so refreshVol can redraw it later.
        lastVol = vol;
        volReceived = true;//标记曲线图的电压已经正常显示
        // Dividing by 100 always ends in a finite decimal, so no MathContext is needed; 1234
        // becomes 12.34.
        BigDecimal volBD = new BigDecimal(vol).divide(new BigDecimal("100"));
        DecimalFormat df = new DecimalFormat("0.00");
        // RoundingMode.DOWN truncates, though with two places after dividing by 100 nothing is
        // cut; 1234 shows as "12.34V".
        df.setRoundingMode(RoundingMode.DOWN);
        String vstr = df.format(volBD);
        tv_vol.setText(vstr + "V");
        // With vMax still 0, only the text updates, which avoids a division by zero for the dial
        // ratio.
        if (MainActivity.vMax != 0) {
            // The ratio is not clamped, so a reading above vMax passes a ratio above 1, for
            // example 66 / 60 = 1.1.
            float percent = volBD.floatValue() / MainActivity.vMax;
            circleViewV.setRatio(percent);
            circleViewV.invalidate();
            vv.setMaxVol(MainActivity.vMax);
            vv.setCurrentVol(volBD.doubleValue());
            vv.invalidate();
        }
    }

    /**
     * Static, -1 until setDirection runs, then the flipped raw value.
     */
    public static int iiDirection = -1;

    //设置电流
    public void setSettingCur(int current) {
        // Saved so setDirection and refreshCur can redraw the current with a new sign or maximum.
        lastCur = current;
        curReceived = true;//标记曲线图的电流已经正常显示
        BigDecimal curBD = new BigDecimal(current).divide(new BigDecimal("100"));
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.DOWN);
        String cstr = df.format(curBD);
        tv_cur.setText(cstr + "A");
        // Line colour follows the static direction set by setDirection, not anything in the
        // current value itself.
        if (idirection) {
            //电流线颜色
            mainView.findViewById(R.id.v_line).setBackgroundColor(Color.parseColor("#35e74a"));
        } else {
            mainView.findViewById(R.id.v_line).setBackgroundColor(Color.parseColor("#3ffdf4"));
        }
        if (MainActivity.cMax > 0) {
            // 5.00 A with cMax 50 gives a ratio of 0.1; the ratio is not clamped above 1.
            float percent = curBD.floatValue() / MainActivity.cMax;
            circleViewA.setRatio(percent);
            circleViewA.invalidate();
            cv.setMaxCur(MainActivity.cMax);
            // The sign comes from idirection, so the needle follows the last setDirection.
            cv.setCurrentCur((idirection ? 1 : -1) * curBD.floatValue());
            cv.invalidate();
            // Above cMax the text becomes "OL" and the line turns red, overriding the direction
            // colour just set; with cMax 50, a raw 5100 gives 51.00 and shows OL.
            if (curBD.compareTo(new BigDecimal(MainActivity.cMax)) > 0) {
                tv_cur.setText("OL");//超过最大电流显示OL
                mainView.findViewById(R.id.v_line).setBackgroundColor(Color.parseColor("#ff0000"));
            }
        }
        // The three flow animations run only for a positive raw current, so zero or a negative
        // value stops them.
        if (current > 0) {
            giff.start();
            gifsd.start();
            gifc.start();
        } else {
            giff.stop();
            gifsd.stop();
            gifc.stop();
        }
    }

    //设置功率，单位w
    public void setSettingPower(int power) {
        // Power arrives in hundredths of a watt; 12345 becomes 123.45 and, with three places,
        // shows "123.450W".
        BigDecimal powerBD = new BigDecimal(power).divide(new BigDecimal("100"));
        DecimalFormat df = new DecimalFormat("0.000");
        df.setRoundingMode(RoundingMode.DOWN);
        String pstr = df.format(powerBD);
        tv_power.setText(pstr + "W");
    }

    /**
     * Static, so the last direction survives fragment recreation until onCreateView resets it;
     * true selects the green line and a positive needle.
     */
    public static boolean idirection = true;

    /*设置电流方向的标记
     * */
    public void setDirection(int direction) {
        // XOR with 1 flips the lowest bit, so raw 1 becomes 0, meaning positive, and raw 0 becomes
        // 1, meaning negative; raw 2 becomes 3 and also counts as negative.
        direction = direction ^ 1;  //取反
        idirection = direction == 0 ? true : false;
        // The flipped value is stored, so any non-negative raw value makes iiDirection at least 0
        // and lets setRunTime start feeding the curve.
        iiDirection = direction;
        if (idirection) {
            // In the positive direction gifDrawable runs and giff is hidden while gifsd and gifc
            // show; the negative direction swaps these.
            gifDrawable.start();
            mainView.findViewById(R.id.giff).setVisibility(View.INVISIBLE);
            mainView.findViewById(R.id.gifsd).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.gifc).setVisibility(View.VISIBLE);
        } else {
            gifDrawable.stop();
            mainView.findViewById(R.id.giff).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.gifsd).setVisibility(View.INVISIBLE);
            mainView.findViewById(R.id.gifc).setVisibility(View.INVISIBLE);
        }

        // All three flow animations are stopped, and setSettingCur below starts them again if
        // lastCur is positive, so they redraw with the new visibility.
        giff.stop();
        gifsd.stop();
        gifc.stop();
        // Redraws the current with the new sign and line colour without waiting for another
        // reading.
        setSettingCur(lastCur);
        Log.d("", "");
    }


    /**
     * 运行时间，单位秒，显示为时:分:秒
     */
    public void setRunTime(int time) {
        Log.d("dong", "time" + time);
        // Splits seconds into hours, minutes and seconds: 3725 gives 1 hour, a remainder of 125,
        // then 2 minutes and 5 seconds, shown as "01:02:05".
        int hour = time / (60 * 60);
        int rest = time % (60 * 60);
        int minute = rest / 60;
        int second = rest % 60;
        // The "00" pattern pads to at least two digits but does not cap them, so 100 hours shows
        // as "100".
        DecimalFormat df = new DecimalFormat("00");
        String mStr = df.format(minute);
        String hStr = df.format(hour);
        String sStr = df.format(second);
        tv_runtime.setText(hStr + ":" + mStr + ":" + sStr);

        // The curve gets a point only once voltage, current and direction have all arrived, so it
        // never plots the initial zeros; the run time is the x value, paired with the last raw
        // volts and amps.
        if (volReceived && curReceived && iiDirection >= 0 && ((MainActivity) getActivity()).fragmentList.get(1) != null) {
            ((CurveFragment) ((MainActivity) getActivity()).fragmentList.get(1)).setNowData(time, lastVol, lastCur, idirection);
        }
    }


    //剩余寿命
    public void setLife(int time) {
        // Input is in minutes: 125 gives hour 2 and minute 5, shown as "02:05".
        int hour = time / 60;
        int minute = time % 60;
        DecimalFormat df = new DecimalFormat("00");
        String mStr = df.format(minute);
        String hStr = df.format(hour);
        tv_batteryLife.setText(hStr + ":" + mStr);
    }

    //内阻，收到的值/100
    public void setRmr(int resistance) {
        // Shown with two places, so 1234 reads "12.34", while initMain shows the same field with
        // one place, as "12.3".
        BigDecimal bd = new BigDecimal(resistance).divide(new BigDecimal("100"));
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.DOWN);
        String str = df.format(bd);
        tv_resistence.setText(str);
    }

    /*
     * 设置外部温度：（收到的温度 - 100）= 显示的温度
     *
     * num是收到的温度
     */
    public void setTemp(int num) {
        // Kept so the unit dialog can redraw without a new packet.
        lastTemp = num;
        // The device sends Celsius offset by 100, so a raw 125 is 25 °C; the unit preference is
        // read on every call, so a change applies at once.
        int show = num - 100; //显示的摄氏度数
        SharedPreferences preferences = getActivity().getSharedPreferences("Datadefault",
                Context.MODE_PRIVATE);
        boolean temphuashi = preferences.getBoolean("tempunitIsHuaShi", false);//默认温度显示单位是摄氏度
        if (temphuashi) {//改成华氏度显示
            // Fahrenheit is 1.8 × C + 32 rounded, so 25 °C shows 77; below -20 °C, for example raw
            // 79, either unit shows "--".
            String str = show < -20?"--":String.format("%d", Math.round(1.8 * show + 32));
            tv_externalTemp.setText(str + "℉");
        } else {
            tv_externalTemp.setText((show < -20? "--" :show) + "℃");
        }

    }

    //断路继电器状态
    public void setRelay(int state) {
        String[] strings = getResources().getStringArray(R.array.relay);
        // Values outside 0 to 7 fall back to entry 8, the gray state, so the array lookup cannot
        // go out of range.
        if (state < 0 || state > 7) state = 8;
        String relay = strings[state];
        tv_relay.setText(relay);
        // Entry 0 is green, entry 8 gray, and every entry from 1 to 7 red.
        if (state == 0) {
            tv_relay.setBackgroundResource(R.drawable.round_green);
        } else if (state == 8) {
            tv_relay.setBackgroundResource(R.drawable.round_gray);
        } else {
            tv_relay.setBackgroundResource(R.drawable.round_red);
        }
    }

    /*
     * 设置剩余容量和百分比
     * ah的单位是mAh
     * */
    public void setAHRemain(int ah) {
        // The capacity arrives in mAh; dividing by 1000 is exact, so 52500 shows "52.500Ah" with
        // no rounding.
        BigDecimal bd1 = new BigDecimal(ah).divide(new BigDecimal("1000"));
        DecimalFormat df = new DecimalFormat("0.000");
        String str = df.format(bd1);
        tv_remainCap.setText(str + "Ah");
        if (MainActivity.ahMax != 0) {
            // The fill bar height is the ratio times 130 dp, so 26 Ah of 52 Ah gives half of that
            // height; the ratio is not clamped, so more than ahMax makes the bar taller than 130
            // dp.
            double percent = bd1.doubleValue() / MainActivity.ahMax;
            ViewGroup.LayoutParams lp = v_elecratio.getLayoutParams();
            lp.height = (int) (percent * dp2px(130));
            v_elecratio.setLayoutParams(lp);
            double c = percent * 100;
            // The low-charge alert fires once when the percentage drops below MainActivity.lowc
            // while canFa is set, and clears canFa so later low readings stay quiet.
            if (c < ((MainActivity) getActivity()).lowc && ((MainActivity) getActivity()).canFa) {
                notifyFa((int) c);
                ((MainActivity) getActivity()).canFa = false;
            }
            // canFa is re-armed only when the percentage rises strictly above lowc; a value
            // exactly equal to lowc neither alerts nor re-arms.
            if (c > ((MainActivity) getActivity()).lowc) {
                ((MainActivity) getActivity()).canFa = true;
            }
            // The percentage is truncated, so 19.9% shows "19%".
            tv_syrlpercent.setText((int) c + "%");
        }
    }

    /*
     * 总安培小时的改变需要重新算百分比
     * */
    public void setAhMax(int d) {
        // Shows the preset total with one decimal and then recomputes the fill bar and percentage
        // from the remaining capacity already on screen; the parameter d is not read.
        DecimalFormat decimalFormat = new DecimalFormat("0.0");//格式化小数
        String ystr = decimalFormat.format(MainActivity.ahMax);
        tv_yusheng.setText(ystr + "Ah");
        String str = tv_remainCap.getText().toString();
        // Removes the trailing "Ah" from text written by setAHRemain or initMain; text shorter
        // than two characters makes substring throw.
        str = str.substring(0, str.length() - 1 - 1);
        // Locales that format the decimal separator as a comma, such as "52,500", are turned back
        // into "52.500" so parseDouble accepts them.
        str = str.replace(",", ".");//替换字符串的函数
        if (MainActivity.ahMax != 0) {
            double percent = Double.parseDouble(str) / MainActivity.ahMax;
            ViewGroup.LayoutParams lp = v_elecratio.getLayoutParams();
            lp.height = (int) (percent * dp2px(130));
            v_elecratio.setLayoutParams(lp);
            double c = percent * 100;
            // Same once-only low-charge alert as in setAHRemain, so a lower ahMax can trigger it
            // without a new reading.
            if (c < ((MainActivity) getActivity()).lowc && ((MainActivity) getActivity()).canFa) {
                notifyFa((int) c);
                ((MainActivity) getActivity()).canFa = false;
            }
            if (c > ((MainActivity) getActivity()).lowc) {
                ((MainActivity) getActivity()).canFa = true;
            }
            tv_syrlpercent.setText((int) c + "%");
        }
    }

    //充电容量ah
    public void setLjCap(int ah) {
        // Charge capacity arrives in mAh and is shown in Ah to three places with no unit; 1500
        // shows "1.500".
        BigDecimal bd1 = new BigDecimal(ah).divide(new BigDecimal("1000"));
        DecimalFormat df = new DecimalFormat("0.000");
        String str = df.format(bd1);
        tv_chargeCap.setText(str);
    }


    //用电量kW·h
    public void setElecConsu(int energy) {
        // Energy arrives in units of 1/100000 kW·h: 123456 becomes 1.23456 and, truncated to two
        // places, shows "1.23kW·h".
        BigDecimal bd = new BigDecimal(energy).divide(new BigDecimal("100000"));
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.DOWN);
        String str = df.format(bd);
        tv_kwh.setText(str + "kW·h");
    }

    //设置地址
    public void setAddress(int address) {
        // The address is padded to two digits after "P", so 5 shows "P05" and 123 shows "P123".
        DecimalFormat df = new DecimalFormat("00");
        String str = df.format(address);
        tv_address.setText("P" + str);
    }

    public void setUfine(int u) {
        Ufine = u;
    }

    public void setIfine(int i) {
        Ifine = i;
    }

    public void setTfine(int t) {
        Tfine = t;
    }

    /*
     * 根据接收的逗号分隔数据初始化主界面，第一项为"xx=地址"
     */
    public void initMain(String result) {
        // Fields read by position: 0 address after '=', 2 volts, 3 amps, 4 remaining mAh, 5
        // charged mAh, 6 energy, 7 run seconds, 8 external and 9 internal temperature, 10 relay,
        // 11 direction, 12 life minutes and 13 resistance. Fewer than 14 fields or a non-numeric
        // field throws to the caller.
        String[] split = result.split(",");
        String changePdev=split[0];
        // Everything up to and including the first '=' is dropped; with no '=' at all, indexOf
        // returns -1 and the whole field is kept.
        changePdev=changePdev.substring(changePdev.indexOf('=')+1);
        split[0]=changePdev;
        String[] strings = getResources().getStringArray(R.array.relay);
        // Besides 255, which maps to 8, the relay value must already be between 0 and 8 to index
        // the string array.
        int relayState = Integer.parseInt(split[10]);
        if (relayState == 255) {//255也就是0xff，显示状态8
            relayState = 8;
        }
        String relay = strings[relayState];
        tv_relay.setText(relay);
        if (relayState == 0) {
            tv_relay.setBackgroundResource(R.drawable.round_green);
        } else if (relayState == 8) {
            tv_relay.setBackgroundResource(R.drawable.round_gray);
        } else {
            tv_relay.setBackgroundResource(R.drawable.round_red);
        }

        DecimalFormat df_add = new DecimalFormat("00");
        // The address must be a plain integer once the prefix is stripped.
        String addstr = df_add.format(Integer.parseInt(split[0]));
        tv_address.setText("P" + addstr);

        // These values go straight to the views; lastVol, lastCur, lastTemp, the received flags
        // and the static direction are not updated here.
        BigDecimal vol = new BigDecimal(split[2]).divide(new BigDecimal("100"));
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.DOWN);
        String vstr = df.format(vol);
        tv_vol.setText(vstr + "V");
        if (MainActivity.vMax != 0) {
            float percent = vol.floatValue() / MainActivity.vMax;
            circleViewV.setRatio(percent);
            circleViewV.invalidate();
            vv.setMaxVol(MainActivity.vMax);
            vv.setCurrentVol(vol.doubleValue());
            vv.invalidate();
        }

        // The current text is set later, once the direction is known, so it can carry the charge
        // or discharge label.
        BigDecimal cur = new BigDecimal(split[3]).divide(new BigDecimal("100"));
        String cstr = df.format(cur);

        // Here a raw 0 means charge, with a green line and a positive needle. setDirection treats
        // a raw 1 as the green, positive case, so the two callers use opposite raw values for the
        // same direction.
        int direction = Integer.parseInt(split[11]);
        // Only a raw 0 gives the charge label and a positive needle; every other value counts as
        // discharge.
        if (direction == 0) {
            mainView.findViewById(R.id.v_line).setBackgroundColor(Color.parseColor("#35e74a"));
            tv_cur.setText(getResources().getString(R.string.charge) + " " + cstr + "A");
        } else {
            mainView.findViewById(R.id.v_line).setBackgroundColor(Color.parseColor("#3ffdf4"));
            tv_cur.setText(getResources().getString(R.string.discharge) + " " + cstr + "A");
        }

        if (MainActivity.cMax != 0) {
            float percent = cur.floatValue() / MainActivity.cMax;
            circleViewA.setRatio(percent);
            circleViewA.invalidate();
            cv.setMaxCur(MainActivity.cMax);
            cv.setCurrentCur((direction == 0 ? 1 : -1) * cur.floatValue());
            cv.invalidate();
        }

        // Power is computed locally from the scaled volts and amps instead of being read from the
        // record: 12.00 V × 5.00 A gives 60.0000 and shows "60.00W".
        BigDecimal bigpower = vol.multiply(cur);
        String pstr = df.format(bigpower);
        tv_power.setText(pstr + "W");

        if (MainActivity.cMax != 0 && MainActivity.vMax != 0) {
            // The ring ratio is power over vMax × cMax, rounded half up to six places; 60 W with
            // vMax 60 and cMax 50 gives 60 / 3000 = 0.020000.
            BigDecimal bdPow = bigpower.divide(new BigDecimal(MainActivity.vMax * MainActivity.cMax), 6, RoundingMode.HALF_UP);
            roundLineView1.setRatio(bdPow.floatValue());
            roundLineView1.invalidate();
        }

        // Energy is scaled as in setElecConsu and truncated to two places by df.
        BigDecimal bd_kwh = new BigDecimal(split[6]).divide(new BigDecimal("100000"));
        String kstr = df.format(bd_kwh);
        tv_kwh.setText(kstr + "kW·h");

        BigDecimal bd1 = new BigDecimal(split[4]).divide(new BigDecimal("1000"));
        DecimalFormat df2 = new DecimalFormat("0.000");
        String str = df2.format(bd1);
        tv_remainCap.setText(str + "Ah");
        // The fill bar and percentage are set here as in setAHRemain, but this path never checks
        // lowc or raises the low-charge notification.
        if (MainActivity.ahMax != 0) {
            double percent = bd1.doubleValue() / MainActivity.ahMax;
            ViewGroup.LayoutParams lp = v_elecratio.getLayoutParams();
            lp.height = (int) (percent * dp2px(130));
            v_elecratio.setLayoutParams(lp);
            tv_syrlpercent.setText((int) (percent * 100) + "%");
        }

        BigDecimal bd3 = new BigDecimal(split[5]).divide(new BigDecimal("1000"));
        String chstr = df2.format(bd3);
        tv_chargeCap.setText(chstr);

        // Life is in minutes but shown with an unpadded hour and a fixed ":00", so 125 shows
        // "2:05:00", unlike setLife's "02:05".
        int time = Integer.parseInt(split[12]);
        int hour = time / 60;
        int minute = time % 60;
        DecimalFormat df_lft = new DecimalFormat("00");
        String mStr_lft = df_lft.format(minute);
        tv_batteryLife.setText(hour + ":" + mStr_lft+":00"); //时:分:00

        // Resistance is truncated to one decimal here, so 1234 shows "12.3".
        BigDecimal bd4 = new BigDecimal(split[13]).divide(new BigDecimal("100"));
        DecimalFormat df3 = new DecimalFormat("0.0"); //保留一位小数
        df3.setRoundingMode(RoundingMode.DOWN);
        String resstr = df3.format(bd4);
        tv_resistence.setText(resstr);


        // External temperature always shows in Celsius here, whatever unit preference is stored,
        // with the same -20 °C cutoff as setTemp.
        int show = Integer.parseInt(split[8]) - 100; //显示的摄氏度数
        tv_externalTemp.setText((show < -20 ? "--" : show) + "℃");


        // Internal temperature uses the same offset of 100 but has no "--" cutoff, so a raw 0
        // shows -100℃.
        int show2 = Integer.parseInt(split[9]) - 100; //显示的摄氏度数
        tv_internalTemp.setText(show2 + "℃");

        // Run seconds are split into hours, minutes and seconds as in setRunTime, but the curve is
        // not fed from here.
        int time2 = Integer.parseInt(split[7]);
        int hour2 = time2 / (60 * 60);
        int rest = time2 % (60 * 60);
        int minute2 = rest / 60;
        int second2 = rest % 60;
        DecimalFormat df4 = new DecimalFormat("00");
        String mStr2 = df4.format(minute2);
        String hStr2 = df4.format(hour2);
        String sStr2 = df4.format(second2);
        tv_runtime.setText(hStr2 + ":" + mStr2 + ":" + sStr2);
    }

    public void setYuShe() {
        // Shows the preset total with two decimals, while setAhMax shows it with one.
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        tv_yusheng.setText(df.format(MainActivity.ahMax) + "Ah");
    }

    public void setIX(int multiple) {
        // Hands the multiplier to the current dial and redraws it; nothing else on the screen is
        // rescaled.
        cv.setMultiple(multiple);
        cv.invalidate();
    }

    public void off() {//断路继电器的状态更改
        String[] strings = getResources().getStringArray(R.array.relay);
        // Clicks the relay label only when the label is not already on entry 8, so the click
        // handler moves it to entry 8 and sends that command.
        int pos = Arrays.asList(strings).indexOf(tv_relay.getText());
        if (pos == 8) return;
        tv_relay.performClick();
    }

    public void on() {
        String[] strings = getResources().getStringArray(R.array.relay);
        int pos = Arrays.asList(strings).indexOf(tv_relay.getText());
        // The mirror of off(): it clicks only from entry 8, so the handler moves the label to
        // entry 0 and sends value 0.
        if (pos != 8) return;
        tv_relay.performClick();
    }

    private int dp2px(float num) {
        // applyDimension returns a float that is truncated here; 130 dp at a density of 2.0 gives
        // 260 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, num, getResources().getDisplayMetrics());
    }

    private void notifyFa(int per) {
        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a channel must exist before a notification can post, so it is created with
        // high importance and vibration on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("ID", "NAME", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setShowBadge(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity(), "ID");
        builder.setSmallIcon(R.mipmap.icon);
        builder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        // The vibration pattern set above is kept alongside the defaults flags.
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setContentTitle(getResources().getString(R.string.lowc));
        builder.setContentText(getResources().getString(R.string.nowc) + " " + per + "%");
        builder.setNumber(1);
        Notification notification = builder.build();
        if (manager != null) {
            // A fixed id of 999 means each new low-charge alert replaces the previous one instead
            // of stacking.
            manager.notify(999, notification);
        }
    }

}
